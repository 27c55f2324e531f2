/*
 * Wraps a character-data node as a SAAJ Text; isComment tests whether the wrapped node is a
 * Comment.
 */
package electric.jaxm;

import electric.xml.CharacterData;
import electric.xml.Comment;

import javax.xml.soap.Text;

/**
* <code>TextImpl</code>
*
*/
final class TextImpl extends NodeImpl implements Text
{
  public TextImpl( SOAPMessageImpl message, CharacterData node )
  {
    super( message, node );    
  }
  
  public boolean isComment() 
  {
    return node instanceof Comment;
  }
}
