// Stand-in of the platform's log factory, handing on to slf4j.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(org.slf4j.LoggerFactory.getLogger(type));
    }
}
