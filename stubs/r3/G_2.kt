// Stand-in for FirebaseFirestoreException with its code a.
package r3

class G_2(message: String, @JvmField val a: F_2) : Exception(message)
