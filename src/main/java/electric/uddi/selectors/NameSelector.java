/*
 * Selects named objects by comparing each name with a pattern whose leading or trailing "%" acts
 * as a wildcard. The constructor parses the pattern once into a mode and a stripped text, and
 * selects picks an exact or a prefix matcher from the qualifier.
 */
package electric.uddi.selectors;

import electric.uddi.IUDDIServer;
import electric.uddi.Name;
import electric.uddi.Qualifier;
import electric.util.INamed;

public class NameSelector implements ISelector
    {
    static private final int REGULAR = 0;
    static private final int STARTS = 1;
    static private final int ENDS = 2;
    static private final int ALL = 3;
    static private final int CONTAINS = 4;
    
    /**
     * Used when no qualifier is passed, so the qualifier field is never null after construction.
     */
    static private final Qualifier DEFAULT_QUALIFIER = new Qualifier();
    
    private int mode;
    private String text;
    private String language;
    private Qualifier qualifier;
    
    public NameSelector( Name name, Qualifier qualifier )
        {
        this.qualifier = qualifier == null ? DEFAULT_QUALIFIER : qualifier;
        
        // For case-insensitive matching, both the pattern here and each candidate name in selects
        // are uppercased.
        text = this.qualifier.getCaseSensitiveMatch() ? name.getText() : name.getText().toUpperCase();
        language = name.getLanguage();

        if ( text.equals( "%" ) )
            mode = ALL;
        else if ( text.startsWith( "%" ) )
            {
            mode = STARTS;
            text = text.substring( 1 );

            // "%ab%" becomes CONTAINS with text "ab"; "%%" leaves an empty text, which indexOf
            // finds in every name.
            if ( text.endsWith( "%" ) )
                {
                mode = CONTAINS;
                text = text.substring( 0, text.length()-1 );
                }
            }
        else if ( text.endsWith( "%" ) )
            {
            mode = ENDS;
            text = text.substring( 0, text.length()-1 );
            }
        else
            mode = REGULAR;
        }
    
    public boolean selects( IUDDIServer server, Object object )
        {
        String name = ((INamed)object).getName();
        if ( !qualifier.getCaseSensitiveMatch() )
            name = name.toUpperCase();
        
        if ( qualifier.getExactNameMatch() )
            return exactMatch( name );
        
        return startsWithMatch( name );
        }
    
    private boolean exactMatch( String name )
        {
        if ( mode == REGULAR )
            return name.equals( text );
        
        if ( mode == ALL )
            return true;
        
        // ENDS mode comes from a trailing "%", so "ab%" matches names that begin with "ab".
        if ( mode == ENDS )
            return name.startsWith( text );

        if ( mode == CONTAINS )
            return name.indexOf( text ) != -1;
    
        // Only STARTS mode reaches this line: "%ab" matches "xab" but not "abx".
        return name.endsWith( text );
        }

    private boolean startsWithMatch( String name )
        {
        if ( mode == REGULAR || mode == ENDS )
            return name.startsWith( text );
    
        if ( mode == ALL )
            return true;
    
        // STARTS and CONTAINS reach this line, so without exact matching "%ab" also matches
        // "xaby".
        return name.indexOf( text ) != -1;
        }      
    }
