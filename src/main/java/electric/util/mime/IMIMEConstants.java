package electric.util.mime;

/**
 * Constants of the MIME classes. It declares none yet.
 */
public interface IMIMEConstants {
}
