/*
 * Builds an HTML page as a tree of electric.xml elements through chained calls. Methods that open
 * a new tag go through newHTML, which appends a child to this node and returns the child, so the
 * next call in a chain works inside it. Attribute setters go through newAttribute and return this
 * node, and the form-input helpers append an input and also return this node, so chained calls add
 * siblings. document() creates the page skeleton and hands back its body, and asString renders
 * from the tree's root, so it prints the whole page whichever node it is called on.
 */
package electric.util.html;

import electric.xml.Attribute;
import electric.xml.Element;
import electric.xml.Text;

/**
 * The HTML class allows the documentation of HTML to be built up in an
 * object heirachy.
 * The methods of the HTML class allow you to create HTML structures,
 * which automatically get added to the text heirachy.
 * <p>
 * Here is an example of how we can use the HTML class to produce HTML
 * fragments.
 * <p>
 * <pre>
 * HTML html = HTML.document( "My Page" );
 *
 * html.heading( 1 ).text( "Here we're using the Heading1 Style" );
 * html.paragraph().text( "This is text inside a paragraph." );
 *
 * System.out.println( html.asString() );
 * </pre>
 */

public class HTML extends electric.xml.Element implements IHTMLConstants
  {




public HTML()
  { super(); }



/**
 * The name becomes the tag name; a node made this way is not yet attached to any parent.
 */
public HTML( String name )
  { super( name ); }




/**
 * Returns the body element rather than the html element, so a caller's later calls fill the body.
 * The head and title are already linked in above it, and asString reaches them through getRoot.
 */
public static HTML document( String title )
  {
  // The head is a plain Element named through setName, not an HTML node, so the builder methods
  // are not available on it.
  Element head = new Element();
  head.setName( "head" );
  HTML titleElement = new HTML( "title" );
  titleElement.setText( title );
  head.addChild( titleElement );

  HTML html = new HTML( "html" );
  html.addChild( head );

  HTML body = new HTML( "body" );
  html.addChild( body );

  return body;
  }



//
//  Element control
//





public HTML body()
  { return this.newHTML( "body" ); }




public HTML division()
  { return this.newHTML( "div" ); }




public HTML span()
  { return this.newHTML( "span" ); }




/**
 * The number is joined to "h" without a range check: heading(1) gives "h1", and heading(9) gives
 * "h9".
 */
public HTML heading( int number )
  { return this.newHTML( "h"+number ); }



public HTML head()
  { return this.newHTML( "head" ); }




/**
 * ruler and newline use newElement, which returns this node rather than the new hr or br element,
 * so a chain carries on in the parent.
 */
public HTML ruler()
  { return this.newElement( "hr" ); }





public HTML html()
  { return this.newHTML( "html" ); }





public HTML title()
  { return this.newHTML( "title" ); }




public HTML newline()
  { return this.newElement( "br" ); }






public HTML code()
  { return this.newHTML( "code" ); }





public HTML paragraph()
  { return this.newHTML( "p" ); }




public HTML preformatted()
  { return this.newHTML( "pre" ); }




public HTML subscript()
  { return this.newHTML( "sub" ); }




public HTML superscript()
  { return this.newHTML( "sup" ); }





//
//  Styles
//






public HTML bold()
  { return this.newHTML( "b" ); }





public HTML big()
  { return this.newHTML( "big" ); }




public HTML font()
  { return this.newHTML( "font" ); }




public HTML italic()
  { return this.newHTML( "i" ); }




public HTML small()
  { return this.newHTML( "small" ); }





public HTML typewriter()
  { return this.newHTML( "tt" ); }




public HTML underline()
  { return this.newHTML( "u" ); }




public HTML bulletList()
  { return this.newHTML( "ul" ); }




public HTML numberList()
  { return this.newHTML( "ol" ); }




public HTML item()
  { return this.newHTML( "lI" ); }




public HTML definitionList()
  { return this.newHTML( "dl" ); }




public HTML definitionKey()
  { return this.newHTML( "dt" ); }




public HTML definitionValue()
  { return this.newHTML( "dd" ); }





/**
 * Unlike the other attributes here, the href is built as an Attribute object and flagged with
 * setRaw(true) before it is attached. The new anchor is returned so that text() can fill the link
 * label.
 */
public HTML link( String linkTo )
  {
  HTML a = new HTML( "a" );
  Attribute attribute = new Attribute( "href", linkTo );
  attribute.setRaw( true );
  a.setAttribute( attribute );
  this.addChild( a );

  return a;
  }




public HTML table()
  { return this.newHTML( "table" ); }



/**
 * Sets the attribute on this node and returns it, so a chain such as table().cols("3").row() stays
 * on the table.
 */
public HTML cols( String cols )
  { return this.newAttribute( "cols", cols ); }




public HTML cell()
  { return this.newHTML( "td" ); }



public HTML cellHeading()
  { return this.newHTML( "th" ); }



public HTML row()
  { return this.newHTML( "tr" ); }





//
//  Frames
//




public HTML frameset()
  { return this.newHTML( "frameset" ); }




public HTML frame()
  { return this.newHTML( "frame" ); }





public HTML image()
  { return this.newHTML( "img" ); }





//
//  Functions
//




public HTML style()
  { return this.newHTML( "style" ); }




public HTML styleclass( String name )
  { return this.newAttribute( "class", name ); }




//
//  Forms
//






public HTML form( String method, String action )
  {
  // Returns the new form, so inputs chained after it go inside the form. For example, form("post",
  // "/x").hidden("a", "1").submit("Go") puts both inputs in the form, because hidden and submit
  // return the form.
  HTML form = new HTML( "form" );

  form.setAttribute( "method", method );
  form.setAttribute( "action", action );

  this.addChild( form );

  return form;
  }





/**
 * Returns this node instead of the new input, so chained input helpers add siblings to the same
 * container.
 */
public HTML hidden( String name, String value )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "hidden" );

  input.setAttribute( "name", name );
  input.setAttribute( "value", value );

  this.addChild( input );

  return this;
  }




public HTML submit( String text )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "submit" );

  input.setAttribute( "value", text );

  this.addChild( input );

  return this;
  }




public HTML button( String name )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "image" );

  input.setAttribute( "src", name );

  this.addChild( input );

  return this;
  }




public HTML reset( String text )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "reset" );

  input.setAttribute( "value", text );

  this.addChild( input );

  return this;
  }





/**
 * The name argument becomes the value attribute, and text becomes the visible label. Call this on
 * the select that dropMenu or scrollMenu returns.
 */
public HTML option( String name, boolean selected, String text )
  {
  Element input = new HTML( "option" );

  input.setText( text );

  input.setAttribute( "value", name );

  if ( selected )
    input.setAttribute( "selected", "selected" );

  this.addChild( input );

  return this;
  }






/**
 * The size attribute is always written, but maxlength only when maxlen > 0. For example,
 * textBox("q", 20, 0, "") writes size="20" and no maxlength.
 */
public HTML textBox( String name, int size, int maxlen, String value )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "text" );

  input.setAttribute( "name", name );
  input.setAttribute( "value", value );

  input.setAttribute( "size", Integer.toString( size ) );

  if ( maxlen > 0 )
    input.setAttribute( "maxlength", Integer.toString( maxlen ) );

  this.addChild( input );

  return this;
  }





public HTML checkbox( String name, boolean checked, String value )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "checkbox" );

  input.setAttribute( "name", name );
  input.setAttribute( "value", value );

  if ( checked )
    input.setAttribute( "checked", "checked" );

  this.addChild( input );

  return this;
  }




public HTML radio( String name, boolean checked, String value )
  {
  Element input = new HTML( "input" );

  input.setAttribute( "type", "radio" );

  input.setAttribute( "name", name );
  input.setAttribute( "value", value );

  if ( checked )
    input.setAttribute( "checked", "checked" );

  this.addChild( input );

  return this;
  }







/**
 * Returns the textarea itself, so a following text() call puts its initial content inside it.
 */
public HTML textArea( String name, int rows, int columns )
  {
  HTML textarea = new HTML( "textarea" );

  textarea.setAttribute( "name", name );

  textarea.setAttribute( "rows",    Integer.toString( rows ) );
  textarea.setAttribute( "cols", Integer.toString( columns ) );

  this.addChild( textarea );

  return textarea;
  }




/**
 * Returns the select so that option() calls chain onto it.
 */
public HTML dropMenu( String name )
  {
  HTML select = new HTML( "select" );

  select.setAttribute( "name", name );

  this.addChild( select );

  return select;
  }





/**
 * lines becomes the select's size attribute, and multiple="multiple" is added only when multiple
 * is true.
 */
public HTML scrollMenu( String name, int lines, boolean multiple )
  {
  HTML select = new HTML( "select" );

  select.setAttribute( "name", name );

  select.setAttribute( "size", Integer.toString( lines ) );

  if ( multiple )
    select.setAttribute( "multiple", "multiple" );

  this.addChild( select );

  return select;
  }





//
//  Other ...
//






public String asString()
  {
  // Renders from getRoot() rather than from this node, so a call on any descendant, such as the
  // body from document(), yields the full page.
  return this.getRoot().toString( -1 );
  }





public HTML backgroundColor( String color )
  { return this.newAttribute( "bgcolor", color  ); }




public HTML textColor( String color )
  { return this.newAttribute( "text", color ); }



public HTML linkColor( String color )
  { return this.newAttribute( "link", color ); }



public HTML vlinkColor( String color )
  { return this.newAttribute( "vlink", color ); }



public HTML alinkColor( String color )
  { return this.newAttribute( "alink", color ); }




public HTML backgroundImage( String image )
  { return this.newAttribute( "background", image ); }




// Element contents.
//



public HTML raw( String arg )
  {
  // The text node is flagged with setRaw(true), whereas text() passes the plain string to addText.
  // Both methods return this node, so text and raw pieces can alternate in one chain.
  Text text = new Text( arg );
  text.setRaw( true );

  this.addText( text );

  return this;
  }





public HTML text( String arg )
  {
  this.addText( arg );

  return this;
  }




// Styles.
//



public HTML fontColor( String color )
  { return this.newAttribute( "color", color ); }




public HTML fontSize( int arg )
  { return this.newAttribute( "size", Integer.toString( arg ) ); }




public HTML fontFace( String arg )
  { return this.newAttribute( "face", arg ); }




public HTML strike()
  { return this.newHTML( "strike" ); }




public HTML align( String arg )
  { return this.newAttribute( "align", arg ); }




public HTML valign( String arg )
  { return this.newAttribute( "valign", arg ); }




/**
 * Returns the new link element rather than this node, so further attribute calls in the chain
 * apply to the link.
 */
public HTML stylesheet( String href )
  {
  HTML link = new HTML( "link" );

  link.setAttribute( "rel", "stylesheet" );

  link.setAttribute( "href", href );

  this.addChild( link );

  return link;
  }




// Attributes.
//





public HTML source( String name )
  { return this.newAttribute( "src", name ); }



public HTML alt( String text )
  { return this.newAttribute( "alt", text ); }





public HTML verticalSpace( String arg )
  { return this.newAttribute( "vspace", arg ); }




public HTML horizontalSpace( String arg )
  { return this.newAttribute( "hspace", arg ); }





public HTML border( String arg )
  { return this.newAttribute( "border", arg ); }




public HTML cellSpacing( String arg )
  { return this.newAttribute( "cellspacing", arg ); }




public HTML cellPadding( String arg )
  { return this.newAttribute( "cellpadding", arg ); }




public HTML width( String arg )
  { return this.newAttribute( "width", arg ); }




public HTML rowSpan( String arg )
  { return this.newAttribute( "rowspan", arg ); }




public HTML colSpan( String arg )
  { return this.newAttribute( "colspan", arg ); }




public HTML rows( String arg )
  { return this.newAttribute( "rows", arg ); }




public HTML name( String arg )
  { return this.newAttribute( "name", arg ); }




public HTML target( String arg )
  { return this.newAttribute( "target", arg ); }




// Private
//




private HTML newHTML( String name )
  {
  // This is the shared path for every tag method that nests: it attaches the new child to this
  // node, then returns the child as the new point of the chain.
  HTML element = new HTML( name );
  this.addChild( element );

  return element;
  }



/**
 * This is the shared path for attribute setters: it sets the attribute on this node and returns
 * this node, so several attributes can be chained on one element.
 */
private HTML newAttribute( String name, String value )
  {
  this.setAttribute( name, value );

  return this;
  }



/**
 * Like the one-argument form, it attaches a new child and returns this node; the child is never
 * handed back to the caller.
 */
private HTML newElement( String name, String text )
  {
  this.addChild( new HTML( name ).setText( text ) );

  return this;
  }




/**
 * It returns this node instead of the empty child, so empty tags such as br and hr leave the chain
 * on the parent.
 */
private HTML newElement( String name )
  {
  this.addChild( new HTML( name ) );

  return this;
  }




}
