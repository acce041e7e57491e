/*
 * Holds one action element's name, url and mode attributes as read by
 * DeviceDescriptionParser.readAction; mode stays text until parseXml converts the register
 * action's mode to a number.
 */
package tv.remote.control.sonytw.sony;

public class ActionInfo {
    private String name;
    private String url;
    private String mode;

    public String getName() {
        return name;
    }

    public ActionInfo(String name, String url, String mode) {
        this.name = name;
        this.url = url;
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [name = "+name+", url = "+url+", mode = "+mode+"]";
    }
}
