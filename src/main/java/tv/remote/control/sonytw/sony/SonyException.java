/*
 * Checked exception whose text is kept in its own msg field and read through getMsg.
 */
package tv.remote.control.sonytw.sony;

public class SonyException extends Exception {
    private String msg;

    public SonyException(String msg) {
        super();
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
