package electric.util.html;

/**
 * Constants shared by the HTML builder; HTML itself uses none yet.
 */
public interface IHTMLConstants
{
}
