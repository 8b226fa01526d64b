// Stand-in for FirebaseFirestoreException.Code.
package r3

enum class F_2 { ABORTED }
