// Stand-in for the FirebaseFirestore instance that references and snapshots point back to.
package r3

class D_2
