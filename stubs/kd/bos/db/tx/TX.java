// Stand-in of the platform's transactions: the stand-in's connection commits each statement, so a
// new transaction is a plain handle.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
