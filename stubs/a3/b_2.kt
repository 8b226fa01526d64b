// Stand-in for the App Check interop token provider interface.
package a3

interface b_2
