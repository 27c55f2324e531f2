/*
 * Describes a MIME attachment type whose content-type list starts as a single entry and can be
 * replaced through setContentTypes. Its schema name is base64Binary from the default schema, with
 * a prefix looked up on the given element. Reading and writing objects do nothing here, and
 * isInhibit always answers true.
 */
package electric.xml.io.mime;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * Class for handling MIME types.
 */
public class MIMEType extends Type{
    
    private String[] contentTypes = {"application/binary"};
    

    public void writeObject( IWriter writer, Object object ) throws IOException {
        
    }
    

    public void readObject( IReader reader, Value value ) throws IOException {
        
    }
    
    public void setContentTypes( String[] contentTypes ){
        this.contentTypes = contentTypes;
    }
    
    
    /**
     * returns prefixed name that the type represents.
     */
    public String getName( Element element ){
        String prefix = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd" );
        // With a prefix of xsd this yields xsd:base64Binary; the colon is left out only when the
        // prefix is the same object as the "" literal, since == compares references.
        return prefix + (prefix == "" ? "" : ":") + "base64Binary";
    }
    
    public String[] getContentTypes(){
        return contentTypes;
    }
    
    public boolean isInhibit(){
        return true;
    }
}
