package electric.holder;

import java.lang.reflect.Field;

/**
 * A family of holder classes (out and in-out parameters): how they are recognised, named and
 * generated. Holders delegates to the current one.
 */
public interface IHolderType
{
    /**
     * isOut and isInOut are only meaningful for classes this family recognises as holders.
     */
    boolean isHolder( Class type );

    boolean isOut( Class type );

    boolean isInOut( Class type );

    /**
     * the field that holds the value
     */
    Field getField( Class type ) throws NoSuchFieldException;

    /**
     * Maps a type name to the name of its holder class, as used in generated code.
     */
    String getOutHolderClassName( String typeName );

    String getInOutHolderClassName( String typeName );

    /**
     * the java source of the out holder of the type
     */
    String getOutHolderJava( String typeName );

    String getInOutHolderJava( String typeName );
}
