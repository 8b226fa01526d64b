// Stand-in for Firestore's Firebase Auth credentials provider: b = the auth provider, a = its id-token
// listener, o() = the token has changed (counted in c).
package s3;

public final class d_2 {
  public final Object a = new Object();
  public e3.a_2 b;
  public int c;

  public synchronized void o() {
    c++;
  }
}
