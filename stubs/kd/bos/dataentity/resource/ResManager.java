// Stand-in of the platform's resource manager: the text itself, untranslated.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project) {
        return text;
    }
}
