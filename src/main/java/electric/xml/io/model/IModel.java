/*
 * Contract shared by All, Sequence, Choice and Group, so a model can hold nested models of any
 * kind and drive reading, writing, schema output and Java-source generation through them
 * recursively.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public interface IModel{
        
    public void readObject( IReader reader, Value object ) throws IOException;
    
    public void writeObject( IWriter writer, Object object ) throws IOException;
    

    public void addDependencies( Vector list ) throws SchemaException;
    

    public void writeJava( PrintWriter writer ) throws SchemaException;
    

    public void writeSchema( Element element, boolean attributesOnly ) throws SchemaException;
    

    public void setSchema( Schema schema );
    

    public void forceResolution();

}
