/*
 * Runs Java2Schema, Schema2Java and Enum through their main methods into fresh temp folders, then
 * checks the files they write and compiles the generated Java with the system compiler, where a
 * return of 0 means success. The first test chains the tools, feeding the Item schema written by
 * Java2Schema into Schema2Java. The enumeration test finally loads the written map file through
 * Mappings' static methods and looks its types up there.
 */
package electric.xml.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

import electric.xml.Document;
import electric.xml.io.tools.Enum;
import electric.xml.io.tools.Java2Schema;
import electric.xml.io.tools.Schema2Java;

/**
 * The schema tools and the enum tool, run as their mains. They keep settings in static fields,
 * so this class runs in a JVM of its own (surefire reuseForks=false).
 */
public class SchemaToolsTest {
    @Test
    public void java2schemaThenSchema2javaGivesCompilableClasses() throws Exception {
        File dir = Files.createTempDirectory("schema").toFile();
        String out = dir.getPath() + File.separator;
        // Writes Item.xsd and Item.map into the temp folder, named after the class's simple name.
        Java2Schema.main(new String[]{"electric.xml.io.Item", "-d", out, "-o", out});
        File xsd = new File(dir, "Item.xsd");
        assertTrue(xsd.exists());
        assertTrue(new File(dir, "Item.map").exists());
        assertEquals("schema", new Document(xsd).getRoot().getName());

        File gen = new File(dir, "gen");
        gen.mkdir();
        // Generates Java into the gen folder under package generated, along with a map file for
        // it.
        Schema2Java.main(new String[]{xsd.getPath(), "-d", gen.getPath() + File.separator, "-o", gen.getPath(), "-p", "generated"});
        File java = new File(gen, "Item.java");
        assertTrue(java.exists());
        assertTrue(new File(gen, "Item.map").exists());
        // Null streams make the compiler use System.in, out and err; the class is compiled into
        // gen itself.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", gen.getPath(), java.getPath()));
    }

    @Test
    public void schema2javaWritesAnEnumerationClass() throws Exception {
        File dir = Files.createTempDirectory("enumschema").toFile();
        File xsd = new File(dir, "Shop.xsd");
        // Size is a string enumeration; Shirt has a soapenc:Array element, and two elements whose
        // map:property names, first-name with its hyphen and the keyword default, are not valid
        // Java identifiers as they stand.
        Files.write(xsd.toPath(), (
            "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:shop' targetNamespace='urn:shop'" +
            " xmlns:soapenc='http://schemas.xmlsoap.org/soap/encoding/' xmlns:map='http://electric/map/'>" +
            "<xsd:simpleType name='Size'><xsd:restriction base='xsd:string'>" +
            "<xsd:enumeration value='small'/><xsd:enumeration value='large'/></xsd:restriction></xsd:simpleType>" +
            "<xsd:complexType name='Shirt'><xsd:sequence><xsd:element name='size' type='tns:Size'/>" +
            "<xsd:element name='price' type='xsd:int'/><xsd:element name='things' type='soapenc:Array'/>" +
            "<xsd:element name='first-name' map:property='first-name' type='xsd:string'/>" +
            "<xsd:element name='default' map:property='default' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:schema>").getBytes("UTF-8"));
        String out = dir.getPath() + File.separator;
        Schema2Java.main(new String[]{xsd.getPath(), "-d", out, "-o", out, "-p", "shop"});
        File size = new File(dir, "Size.java");
        File shirt = new File(dir, "Shirt.java");
        assertTrue(size.exists() && shirt.exists());
        String source = new String(Files.readAllBytes(shirt.toPath()), "UTF-8");
        // The soapenc:Array element must become an Object[] field, and the default property a
        // getDefault() getter.
        assertTrue(source, source.contains("Object[] things") && source.contains("getDefault()"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), size.getPath(), shirt.getPath()));

        // the map file written beside them loads back as mappings
        Mappings.readMapping(new Document(new File(dir, "Shop.map")));
        // Mappings are looked up by the schema's target namespace urn:shop plus the type name.
        assertNotNull(Mappings.getMapping("urn:shop", "Shirt"));
        assertNotNull(Mappings.getMapping("urn:shop", "Size"));
    }

    @Test
    public void enumToolWritesCompilableClasses() throws Exception {
        // the tool keeps its values in static fields, so one run a JVM
        File dir = Files.createTempDirectory("enum").toFile();
        // Asks for class Countdown in package mypackage with the int values 3, 2 and 1, written
        // under dir.
        Enum.main(new String[]{"mypackage.Countdown", "3", "2", "1", "-t", "int", "-d", dir.getPath() + File.separator});
        File countdown = new File(dir, "Countdown.java");
        // The source is read from dir itself, not from a mypackage subfolder, and must declare its
        // package.
        assertTrue(new String(Files.readAllBytes(countdown.toPath())).contains("package mypackage;"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), countdown.getPath()));
    }
}
