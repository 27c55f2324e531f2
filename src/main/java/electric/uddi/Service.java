/*
 * Models a businessService element: its service and business keys, names, descriptions, binding
 * templates and categories. setServiceKey and addBinding keep every added binding's service key
 * equal to this service's key, and addBinding keeps binding keys unique. write can emit full
 * bindings or only their keys, and read rebuilds the bindings through addBinding.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * businessService element
 */
 
final public class Service implements ISerializable, INamed, ICategorized, IUDDIConstants
{
  /**
   * Both keys start as empty strings so write always has attribute values.
   */
  private String businessKey = "";
  private String serviceKey = "";
  private Name[] names = new Name[0];
  private Description[] descriptions = new Description[0];
  private Binding[] bindings = new Binding[0];
  private Category[] categories = new Category[0];

  public Service ()
  {
  }
  
  public Service ( String name )
  {
    addName( new Name( name ) );
  }

  /**
   * Copies the array references, so both services share the same arrays and elements until one of
   * them reassigns a field.
   */
  public Service ( Service service )
  {
    businessKey = service.businessKey;
    serviceKey = service.serviceKey;
    names = service.names;
    descriptions = service.descriptions;
    bindings = service.bindings;
    categories = service.categories;
  }
  
  /**
   * Uses the detailed form, so bindings appear in full, and returns the outer Service wrapper with
   * the businessService element inside it.
   */
  public String toString ()
  {
    try {
      IWriter writer = new LiteralWriter( new Element( "Service" ) );
      write( writer, true );
      return writer.getElement().toString();
    } catch ( java.io.IOException e ) {
      return e.toString();
    }
  }

  // ======================================================================

  public void setServiceKey ( String serviceKey )
  {
    this.serviceKey = serviceKey;
    // Pushes the new key down to bindings already held, so they stay in step with the service.
    for ( int i=0; i<bindings.length; i++ ) {
      bindings[i].setServiceKey( serviceKey );
    }
  }

  public String getServiceKey ()
  {
    return serviceKey;
  }
  
  public Name[] getNames ()
  {
    return names;
  }

  public void setNames ( Name[] names )
  {
    this.names = names;
  }
  
  public void addName ( Name name )
  {
    names = (Name[]) ArrayUtil.addElement( names, name );
  }
  
  public void removeName ( Name name )
  {
    names = (Name[]) ArrayUtil.removeElement( names, name );
  }
  
  public String getName ()
  {
    // Returns the text of the first name only, or null when there are no names.
    return names.length == 0 ? null : names[0].getText();
  }
  
  public void setName ( String name )
  {
    // Replaces all names, including any language-tagged ones, with one untagged name.
    names = new Name[] { new Name( name ) };
  }
  
  public void setBusinessKey ( String businessKey )
  {
    this.businessKey = businessKey;
  }
  
  public String getBusinessKey ()
  {
    return businessKey;
  }
  
  /**
   * Any binding with the same key is removed first, so at most one binding per key is held; with
   * keys A and B held, adding a new A leaves B and the new A.
   */
  public void addBinding ( Binding binding )
  {
    // A binding with a null key throws NullPointerException here as soon as any binding is held,
    // because the key is the receiver of equals.
    removeBinding( binding.getBindingKey() );
    binding.setServiceKey( serviceKey );
    bindings = (Binding[]) ArrayUtil.addElement( bindings, binding );
  }

  public void removeBinding ( Binding binding )
  {
    removeBinding( binding.getBindingKey() );
  }
  
  public void removeBinding ( String bindingKey )
  {
    // Removes only the first binding whose key matches and stops; no match leaves the array
    // unchanged.
    for ( int i=0; i<bindings.length; i++ ) {
      if ( bindingKey.equals( bindings[i].getBindingKey() )) {
        bindings = (Binding[]) ArrayUtil.removeElementAt( bindings, i );
        return;
      }
    }
  }

  public Binding[] getBindings ()
  {
    return bindings;
  }

  /**
   * Returns null when no binding has the key.
   */
  public Binding getBinding ( String bindingKey )
  {
    for ( int i=0; i<bindings.length; i++ ) {
      if ( bindingKey.equals( bindings[i].getBindingKey() )) {
        return bindings[i];
      }
    }
    return null;
  }

  public void setBindings ( Binding[] bindings )
  {
    // Unlike addBinding, stores the array as given, without setting service keys or removing
    // duplicate keys.
    this.bindings = bindings;
  }

  public Description[] getDescriptions ()
  {
    return descriptions;
  }
  
  public void setDescriptions ( Description[] descriptions )
  {
    this.descriptions = descriptions;
  }

  public void addDescription ( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }
  
  public void removeDescription ( Description description )
  {
    descriptions = (Description[]) ArrayUtil.removeElement( descriptions, description );
  }
  
  // ----------------------------------------------------------------------
  
  public void addCategory ( Category category )
  {
    categories = (Category[]) ArrayUtil.addElement( categories, category );
  }
  
  public void removeCategory ( Category category )
  {
    categories = (Category[]) ArrayUtil.removeElement( categories, category );
  }

  public Category[] getCategories ()
  {
    return categories;
  }
  
  //======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    // The plain form writes each binding as a bindingTemplate that carries only its bindingKey.
    write( writer, false );  
  }
  
  public void write ( IWriter writer, boolean includeDetails ) throws IOException
  {
    IWriter serviceWriter = writer.writeElement( "businessService" );
    serviceWriter.writeAttribute( "serviceKey", serviceKey );
    serviceWriter.writeAttribute( "businessKey", businessKey );
    Name.writeList( serviceWriter, names );
    Description.writeList( serviceWriter, descriptions );
    // The bindingTemplates wrapper is left out when there are no bindings.
    if ( bindings.length > 0 ) {
      IWriter bindingsWriter = serviceWriter.writeElement( "bindingTemplates" );
      for ( int i=0; i<bindings.length; i++ ) {
        if ( includeDetails ) {
          bindings[i].write( bindingsWriter );
        } else {
          IWriter bindingTemplateWriter = bindingsWriter.writeElement( "bindingTemplate" );
          bindingTemplateWriter.writeAttribute( "bindingKey", bindings[i].getBindingKey() );
        }
      }
    }
    // Categories are written only when at least one is present.
    if ( categories.length > 0 ) Category.writeList( serviceWriter, categories );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    // The service key is read before the bindings so that addBinding stamps the parsed key onto
    // each of them.
    serviceKey = reader.readAttributeValue( "serviceKey" );
    businessKey = reader.readAttributeValue( "businessKey" );
    names = Name.readList( reader );
    descriptions = Description.readList( reader );
    // This local array shadows the field, so the parsed bindings are merged into the existing ones
    // and replace any with the same key.
    Binding[] bindings = (Binding[]) UDDIUtil.readList( reader.getReader( "bindingTemplates" ), Binding.class );
    for ( int i=0; i<bindings.length; i++ ) {
      addBinding( bindings[i] );
    }
    categories = (Category[]) UDDIUtil.readList( reader.getReader( "categoryBag" ), Category.class );
  }
}
