package electric.util;

import electric.util.reflect.Reflect;

import javax.lang.model.SourceVersion;

/**
 * Java names of classes as written in source, and the mapping of XML names to Java identifiers.
 */
public final class JavaNames {

    private JavaNames() {
    }

    /**
     * Returns true if the name can be used as a Java identifier (and is not a keyword).
     */
    public static boolean isJavaIdentifier(String name) {
        // isIdentifier alone accepts keywords such as "class", and isKeyword also covers the
        // literals true, false and null.
        return SourceVersion.isIdentifier(name) && !SourceVersion.isKeyword(name);
    }

    /**
     * Maps an XML name to a Java identifier: characters that cannot appear in an identifier
     * become '_', and a name that cannot start an identifier or is a keyword gets a leading '_'.
     * A valid identifier is returned unchanged, e.g. "first-name" gives "first_name" and
     * "class" gives "_class".
     */
    public static String getJavaName(String xmlName) {
        if (isJavaIdentifier(xmlName))
            return xmlName;

        // One extra slot leaves room for a leading '_'.
        StringBuffer buffer = new StringBuffer(xmlName.length() + 1);
        for (int i = 0; i < xmlName.length(); i++) {
            char ch = xmlName.charAt(i);
            // Each character maps to exactly one, so "a.b" gives "a_b" with the same length.
            buffer.append(Character.isJavaIdentifierPart(ch) ? ch : '_');
        }

        String name = buffer.toString();
        // An empty name gives "_", and "1st" gives "_1st" since a digit can be part of an
        // identifier but cannot start one.
        if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)) || SourceVersion.isKeyword(name))
            name = '_' + name;

        return name;
    }

    /**
     * Returns the name of a class as written in source for arrays, e.g. "int[]" or
     * "java.lang.String[][]"; other classes keep Class.getName(), so nested classes stay loadable.
     */
    public static String getJavaName(Class type) {
        return Reflect.asString(type);
    }

    /**
     * Returns the source name of a class without its package, e.g. "String[]".
     */
    public static String getShortJavaName(Class type) {
        return Strings.getLocalJavaName(getJavaName(type));
    }
}
