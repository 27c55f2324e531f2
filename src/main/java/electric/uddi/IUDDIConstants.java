/*
 * Collects, as interface fields, the fixed strings and numbers the UDDI classes share: protocol
 * versions and namespaces, result limits, sort and comparison codes with their names, XML element
 * and attribute names, API message names grouped into inquiry and publish lists, completion
 * statuses, well-known tModel names with their keys, and error codes with their texts. Classes
 * such as Identifier and KeyedReference implement the interface so they can use these names
 * unqualified, for example KEYED_REFERENCE, KEY_NAME and KEY_VALUE when writing a keyedReference
 * element. Nothing here changes at run time. The arrays directions and comparisonStrategies are
 * indexed by the int codes declared beside them, so their order is part of the contract.
 */
package electric.uddi;

/**
 * IUDDIConstants defines the constants used by the UDDI implementation.
 */

public interface IUDDIConstants {
	
	// ===========================================================
	// Attributes
	// ===========================================================
	
    public static final String UDDI_V1 = "1.0";                    // UDDI Version 1
    /**
     * Each version string pairs with the namespace declared after it; the v1 namespace is also the
     * start of the v2 and v3 namespaces, so matching namespaces by prefix would take either newer
     * one for v1, and only whole-string comparison keeps them apart.
     */
    public static final String UDDI_NAMESPACE_V1 = 
    	"urn:uddi-org:api";                                        // UDDI Namespace V1
    /**
     * UDDI_V2 and UDDI_NAMESPACE_V2 describe the same protocol level and must change together.
     */
    public static final String UDDI_V2 = "2.0";
    public static final String UDDI_NAMESPACE_V2 = 
    	"urn:uddi-org:api_v2";
    /**
     * The v3 namespace ends in a further :0 segment that the v1 and v2 namespaces lack.
     */
    public static final String UDDI_V3 = "3.0";
    public static final String UDDI_NAMESPACE_V3 = 
    	"urn:uddi-org:api_v3:0";
    
    /**
     * Integer.MAX_VALUE leaves no headroom: adding even one wraps to Integer.MIN_VALUE, so code
     * that computes this limit plus one gets a negative count.
     */
    public static final int UDDI_MAX_ROWS = Integer.MAX_VALUE;     // Maximum number of result rows we support.
    /**
     * Kept apart from UDDI_MAX_ROWS although both hold Integer.MAX_VALUE, so either can be lowered
     * alone; taking the smaller of the two currently yields Integer.MAX_VALUE.
     */
    public static final int UDDI_OPERATOR_MAX_ROWS = Integer.MAX_VALUE;
                                                                   // Maximum number the operator allows.
    public static final int UDDI_MAX_NAMES = 5;                    // Maximum number of names that are allowed in specific UDDI structures/classes.
    public static final int UDDI_MAX_NAME_LENGTH = 255;            // Maximum length of a name that is allowed in the soap structures/classes.
    public static final int MAX_STANDARD_SERVICES = 5;             // maximum number of standard services to query UDDI for    
    public static final String DEFAULT_SITE_OPERATOR = "uddi.GLUE";      // Default UDDI operator if no operator is specified

    /**
     * The value is two double-quote characters, not an empty string, so a header built from it
     * carries a quoted empty value.
     */
    public static final String UDDI_SOAP_ACTION = "\"\"";

	// ===========================================================
	// Sort Strategies
	// ===========================================================

    static final int NONE = 0;
    /**
     * The codes start at NONE = 0, so each equals its index in directions; for example
     * directions[ASCENDING] is directions[1], which is "ascending".
     */
    static final int ASCENDING = 1;
    /**
     * DESCENDING = 2 is the last index of directions; a new strategy needs a code and a name added
     * at the same position.
     */
    static final int DESCENDING = 2;

    // names of the sort strategies, indexed by their values
    public static final String[] directions = { "none", "ascending", "descending" };
        
	// ===========================================================
	// Comparison Strategies
	// ===========================================================

    static final int AND_ALL_KEYS = 0;
    /**
     * These codes index comparisonStrategies the same way: comparisonStrategies[OR_LIKE_KEYS] is
     * comparisonStrategies[1], "orLikeKeys", the same text as COMPARE_OR_LIKE_KEYS.
     */
    static final int OR_LIKE_KEYS = 1;
    /**
     * OR_ALL_KEYS = 2 maps to "orAllKeys"; since a code means only its index, reordering the array
     * changes which name each code yields.
     */
    static final int OR_ALL_KEYS = 2;

    // names of the comparison strategies, indexed by their values
    public static final String[] comparisonStrategies = { "andAllKeys", "orLikeKeys", "orAllKeys" };

	// ===========================================================
	// UDDI Tags
	// ===========================================================

    public static final String EXACT_NAME_MATCH = "exactNameMatch";
    public static final String CASE_SENSITIVE_MATCH = "caseSensitiveMatch";
    /**
     * Sort qualifiers come as one string per field and direction, while directions names a
     * direction alone; neither form is derived from the other here.
     */
    public static final String SORT_BY_NAME_ASCENDING = "sortByNameAsc";
    public static final String SORT_BY_NAME_DESCENDING = "sortByNameDesc";
    public static final String SORT_BY_DATE_ASCENDING = "sortByDateAsc";
    public static final String SORT_BY_DATE_DESCENDING = "sortByDateDesc";
    /**
     * These three strings equal the entries of comparisonStrategies in order, so
     * COMPARE_OR_ALL_KEYS equals comparisonStrategies[OR_ALL_KEYS]; changing one spelling without
     * the other makes the two forms disagree.
     */
    public static final String COMPARE_AND_ALL_KEYS = "andAllKeys";
    public static final String COMPARE_OR_LIKE_KEYS = "orLikeKeys";
    public static final String COMPARE_OR_ALL_KEYS = "orAllKeys";
    public static final String COMBINE_CATEGORY_BAGS = "combineCategoryBags";
    public static final String SERVICE_SUBSET = "serviceSubset";
    public static final String SOUNDEX_NAME_MATCH = "soundexMatch";
    /**
     * FIND_QUALIFIER and FIND_QUALIFIERS differ only by the trailing s, so one is easily used for
     * the other.
     */
    public static final String FIND_QUALIFIER = "findQualifier";
    public static final String FIND_QUALIFIERS = "findQualifiers";
    public static final String TRUNCATED = "truncated";

    /**
     * XML and LANG are kept as separate parts; the E_languageError text refers to the qualifier
     * they form together as xml:lang.
     */
    public static final String XML = "xml";
    public static final String LANG = "lang";

    /**
     * An interface field written without modifiers is still public, static and final, so this and
     * every other field here declared without public is exactly as visible as the public ones.
     */
    static final String TRUE = "true";

    /**
     * Element and attribute names for reading and writing UDDI XML; XML names are case-sensitive,
     * so spelling and case must match the document exactly, as KeyedReference relies on when it
     * writes KEYED_REFERENCE with KEY_NAME, KEY_VALUE and TMODEL_KEY attributes.
     */
    static final String BUSINESS_ENTITY = "businessEntity";
    static final String BUSINESS_DETAIL = "businessDetail";
    static final String BUSINESS_LIST = "businessList";
    static final String BUSINESS_INFO = "businessInfo";
    public static final String BUSINESS_INFOS = "businessInfos";
    static final String BUSINESS_KEY = "businessKey";
    static final String BINDING_TEMPLATES = "bindingTemplates";
    static final String BINDING_TEMPLATE = "bindingTemplate";
    static final String BINDING_DETAIL = "bindingDetail";
    static final String BINDING_KEY = "bindingKey";
    /**
     * Publisher assertion names; FROM_KEY, TO_KEY and COMPLETION_STATUS belong with them, and the
     * three status: strings further down are the completionStatus values declared here.
     */
    static final String PUBLISHER_ASSERTIONS = "publisherAssertions";
    static final String PUBLISHER_ASSERTION = "publisherAssertion";
    static final String ASSERTION_STATUS_ITEM = "assertionStatusItem";
    static final String COMPLETION_STATUS = "completionStatus";
    static final String ASSERTION_STATUS_REPORT = "assertionStatusReport";
    public static final String KEYS_OWNED = "keysOwned";
    static final String RELATED_BUSINESS_LIST = "relatedBusinessList";
    static final String RELATED_BUSINESS_INFOS = "relatedBusinessInfos";
    static final String RELATED_BUSINESS_INFO = "relatedBusinessInfo";
    static final String SHARED_RELATIONSHIPS = "sharedRelationships";
    /**
     * The E_assertionNotFound text describes an assertion as two businessKey values plus a keyed
     * reference, which these two names and KEYED_REFERENCE cover.
     */
    static final String FROM_KEY = "fromKey";
    static final String TO_KEY = "toKey";
    static final String FROM_USER = "fromUser";
    static final String TO_USER = "toUser";
    static final String SERVICE_INFO = "serviceInfo";
    static final String SERVICE_LIST = "serviceList";
    static final String SERVICE_DETAIL = "serviceDetail";
    static final String SERVICE_INFOS = "serviceInfos";
    static final String SERVICE_KEY = "serviceKey";
    static final String BUSINESS_SERVICES = "businessServices";
    static final String BUSINESS_SERVICE = "businessService";
    static final String TMODEL_INFO = "tModelInfo";
    static final String TMODEL_LIST = "tModelList";
    static final String TMODEL_DETAIL = "tModelDetail";
    static final String TMODEL_INFOS = "tModelInfos";
    /**
     * TMODEL_KEY is also the attribute KeyedReference writes, and only when its tModelKey is not
     * null.
     */
    static final String TMODEL_KEY = "tModelKey";
    static final String TMODEL_BAG = "tModelBag";
    static final String TMODEL_INSTANCE_DETAILS = "tModelInstanceDetails";
    static final String TMODEL = "tModel";
    static final String HIDDEN = "hidden";
    static final String CHECKED = "checked";
    public static final String USER_ID = "userID";
    public static final String CRED = "cred";
    static final String AUTH_TOKEN = "authToken";
    static final String AUTH_INFO = "authInfo";
    /**
     * Names inside a dispositionReport reply; the E_success text says this report is also returned
     * for requests with no natural response document.
     */
    public static final String DISPOSITION_REPORT = "dispositionReport";
    static final String RESULT = "result";
    static final String DETAIL = "detail";
    static final String ERR_INFO = "errInfo";
    static final String ERR_CODE = "errCode";
    /**
     * ERR_NO is spelled all in lower case as "errno", unlike the camel-case ERR_CODE and ERR_INFO
     * beside it.
     */
    static final String ERR_NO = "errno";
    /**
     * GENERIC names the attribute whose unsupported value E_unrecognizedVersion reports.
     */
    static final String GENERIC = "generic";

    static final String OVERVIEW_URL = "overviewURL";
    static final String INSTANCE_PARMS = "instanceParms";
    static final String INSTANCE_DETAILS = "instanceDetails";
    static final String TMODEL_INSTANCE_INFO = "tModelInstanceInfo";
    static final String UPLOAD_REGISTER = "uploadRegister";
    static final String HOSTING_REDIRECTOR = "hostingRedirector";
    static final String ACCESS_POINT = "accessPoint";
    /**
     * "URLType" keeps URL in capitals, unlike the lower camel case of most names here.
     */
    static final String URL_TYPE = "URLType";
    static final String OVERVIEW_DOC = "overviewDoc";
    /**
     * KEYED_REFERENCE is the element that both Identifier and KeyedReference read and write;
     * Identifier.writeList wraps a list of them in IDENTIFIER_BAG.
     */
    static final String KEYED_REFERENCE = "keyedReference";
    public static final String AUTHORIZED_NAME = "authorizedName";
    public static final String OPERATOR = "operator";
    static final String DISCOVERY_URLS = "discoveryURLs";
    static final String DISCOVERY_URL = "discoveryURL";
    static final String CONTACTS = "contacts";
    static final String NAME = "name";
    static final String IDENTIFIER_BAG = "identifierBag";
    static final String CATEGORY_BAG = "categoryBag";
    static final String USE_TYPE = "useType";
    static final String CONTACT = "contact";
    static final String PERSON_NAME = "personName";
    static final String PHONE = "phone";
    static final String EMAIL = "email";
    public static final String ADDRESS = "address";
    static final String SORT_CODE = "sortCode";
    static final String ADDRESS_LINE = "addressLine";
    /**
     * KEY_NAME and KEY_VALUE are the attribute names KeyedReference uses for its name and value
     * fields, both on write and on read.
     */
    static final String KEY_NAME = "keyName";
    static final String KEY_VALUE = "keyValue";
    /**
     * MAX_ROWS is only the name of the attribute; the numeric ceilings are UDDI_MAX_ROWS and
     * UDDI_OPERATOR_MAX_ROWS.
     */
    public static final String MAX_ROWS = "maxRows";
    static final String DESCRIPTION = "description";
    public static final String REGISTERED_INFO = "registeredInfo";

    /**
     * Inquiry message names; all ten declared from here to GET_TMODEL_DETAIL appear in
     * INQUIRY_METHODS in the same order.
     */
    static final String FIND_BUSINESS = "find_business";
    static final String GET_BUSINESS_DETAIL = "get_businessDetail";
    /**
     * GET_BUSINESS_DETAIL_EXT differs from GET_BUSINESS_DETAIL only by its Ext suffix, so a prefix
     * test on message names would match both.
     */
    static final String GET_BUSINESS_DETAIL_EXT = "get_businessDetailExt";
    static final String FIND_RELATED_BUSINESSES = "find_relatedBusinesses";
    static final String FIND_SERVICE = "find_service";
    static final String GET_SERVICE_DETAIL = "get_serviceDetail";
    static final String FIND_BINDING = "find_binding";
    static final String GET_BINDING_DETAIL = "get_bindingDetail";
    static final String FIND_TMODEL = "find_tModel";
    static final String GET_TMODEL_DETAIL = "get_tModelDetail";
    
    /**
     * Publication message names; all sixteen declared from here through DISCARD_AUTH_TOKEN appear
     * in PUBLISH_METHODS, though that array lists GET_AUTH_TOKEN and DISCARD_AUTH_TOKEN before
     * GET_REGISTERED_INFO.
     */
    static final String SAVE_BUSINESS = "save_business";
    static final String DELETE_BUSINESS = "delete_business";
    static final String SAVE_SERVICE = "save_service";
    static final String DELETE_SERVICE = "delete_service";
    static final String SAVE_BINDING = "save_binding";
    static final String DELETE_BINDING = "delete_binding";
    static final String SAVE_TMODEL = "save_tModel";
    static final String DELETE_TMODEL = "delete_tModel";
    static final String GET_REGISTERED_INFO = "get_registeredInfo";
    static final String ADD_PUBLISHER_ASSERTIONS = "add_publisherAssertions";
    static final String DELETE_PUBLISHER_ASSERTIONS = "delete_publisherAssertions";
    static final String GET_ASSERTION_STATUS_REPORT = "get_assertionStatusReport";
    static final String GET_PUBLISHER_ASSERTIONS = "get_publisherAssertions";
    static final String SET_PUBLISHER_ASSERTIONS = "set_publisherAssertions";
    static final String GET_AUTH_TOKEN = "get_authToken";
    static final String DISCARD_AUTH_TOKEN = "discard_authToken";

    /**
     * No message name is listed both here and in PUBLISH_METHODS, so a lookup finds any name in at
     * most one of them; a new message constant is found in neither until it is added to one.
     */
    static final String[] INQUIRY_METHODS = {
        FIND_BUSINESS, GET_BUSINESS_DETAIL, GET_BUSINESS_DETAIL_EXT, FIND_RELATED_BUSINESSES, 
        FIND_SERVICE, GET_SERVICE_DETAIL, FIND_BINDING, GET_BINDING_DETAIL, FIND_TMODEL, GET_TMODEL_DETAIL };

    /**
     * The auth token messages sit in this list with the save and delete calls, so a check against
     * publish methods also covers get_authToken and discard_authToken.
     */
    final static String[] PUBLISH_METHODS = {
        SAVE_BUSINESS, DELETE_BUSINESS, SAVE_SERVICE, DELETE_SERVICE, SAVE_BINDING, DELETE_BINDING,
        SAVE_TMODEL, DELETE_TMODEL, GET_AUTH_TOKEN, DISCARD_AUTH_TOKEN, GET_REGISTERED_INFO,
        ADD_PUBLISHER_ASSERTIONS, DELETE_PUBLISHER_ASSERTIONS, GET_ASSERTION_STATUS_REPORT, 
        GET_PUBLISHER_ASSERTIONS, SET_PUBLISHER_ASSERTIONS };
    
    /**
     * The three completionStatus values, each with the status: prefix; E_invalidCompletionStatus
     * describes a status value that is not recognized.
     */
    final static String UDDI_STATUS_COMPLETE = "status:complete";
    final static String UDDI_STATUS_TO_KEY_INCOMPLETE = "status:toKey_incomplete";
    final static String UDDI_STATUS_FROM_KEY_INCOMPLETE = "status:fromKey_incomplete";
    /**
     * Well-known tModels follow as pairs of a _NAME string and a _UUID key with the same prefix;
     * the keys are written with the uuid: prefix and upper-case letters, and since KeyedReference
     * compares tModelKey ignoring case, a lower-case copy of one still matches there.
     */
    public final static String UDDI_TYPE_TAXONOMY_NAME = "uddi-org:types";
    public final static String UDDI_TYPE_TAXONOMY_NAME_UUID = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";
    /**
     * The inquiry, publication and taxonomy entries each have a separate _V2 name and key, so code
     * picking a key by protocol version must choose between the plain and _V2 constants.
     */
    public final static String UDDI_INQUIRY_API_NAME = "uddi-org:inquiry";
    public final static String UDDI_INQUIRY_API_UUID = "uuid:4CD7E4BC-648B-426D-9936-443EAAC8AE23";
    public final static String UDDI_INQUIRY_API_NAME_V2 = "uddi-org:inquiry_v2";
    public final static String UDDI_INQUIRY_API_UUID_V2 = "uuid:AC104DCC-D623-452F-88A7-F8ACD94D9B2B";
    public final static String UDDI_PUBLISH_API_NAME = "uddi-org:publication";
    public final static String UDDI_PUBLISH_API_UUID = "uuid:64C756D1-3374-4E00-AE83-EE12E38FAE63";
    public final static String UDDI_PUBLISH_API_NAME_V2 = "uddi-org:publication_v2";
    public final static String UDDI_PUBLISH_API_UUID_V2 = "uuid:A2F36B65-2D66-4088-ABC7-914D0E05EB9E";
    public final static String UDDI_TAXONOMY_API_NAME = "uddi-org:taxonomy";
    public final static String UDDI_TAXONOMY_API_UUID = "uuid:3FB66FB7-5FC3-462F-A351-C140D9BD8304";
    public final static String UDDI_TAXONOMY_API_NAME_V2 = "uddi-org:taxonomy_v2";
    public final static String UDDI_TAXONOMY_API_UUID_V2 = "uuid:1E3E9CBC-F8CE-41AB-8F99-88326BAD324A";
    public final static String UDDI_NAICS_NAME = "ntis-gov-naics:1997";
    public final static String UDDI_NAICS_UUID = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";
    public final static String UDDI_UNSPSC_NAME = "unspsc-org:3-1";
    public final static String UDDI_UNSPSC_UUID = "uuid:DB77450D-9FA8-45D4-A7BC-04411D14E384";
    public final static String UDDI_ISO3166_NAME = "uddi-org:iso-ch:3166:1999";
    public final static String UDDI_ISO3166_UUID = "uuid:61668105-B6B6-425C-914B-409FB252C36D";
    public final static String UDDI_MISC_TAXONOMY_NAME = "uddi-org:misc-taxonomy";
    public final static String UDDI_MISC_TAXONOMY_UUID = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";
    public final static String UDDI_BUS_ENTITY_NAME = "uddi-org:owningBusiness";
    public final static String UDDI_BUS_ENTITY_UUID = "uuid:4064C064-6D14-4F35-8953-9652106476A9";
    public final static String UDDI_BUS_REL_NAME = "uddi-org:relationships";
    public final static String UDDI_BUS_REL_UUID = "uuid:807A2C6A-EE22-470D-ADC7-E0424A337C03";
    /**
     * DEFAULT_SITE_OPERATOR near the top is an operator name value, not a key like the one paired
     * with this name.
     */
    public final static String UDDI_OPERATORS_NAME = "uddi-org:operators";
    public final static String UDDI_OPERATORS_UUID = "uuid:327A56F0-3299-4461-BC23-5CD513E95C55";
    public final static String UDDI_DUNS_NAME = "dnb-com:D-U-N-S";
    public final static String UDDI_DUNS_UUID = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";
    public final static String UDDI_THOMAS_REGISTER_NAME = "thomasregister-com:supplierID";
    public final static String UDDI_THOMAS_REGISTER_UUID = "uuid:B1B1BAF5-2329-43E6-AE13-BA8E97195039";
    /**
     * The pairs from here to the homepage pair follow the same name and key pattern; none of these
     * keys appears in any array here, so code reaches them only by constant name.
     */
    public final static String UDDI_SMTP_NAME = "uddi-org:smtp";
    public final static String UDDI_SMTP_UUID = "uuid:93335D49-3EFB-48A0-ACEA-EA102B60DDC6";
    public final static String UDDI_FAX_NAME = "uddi-org:fax";
    public final static String UDDI_FAX_UUID = "uuid:1A2B00BE-6E2C-42F5-875B-56F32686E0E7";
    public final static String UDDI_FTP_NAME = "uddi-org:ftp";
    public final static String UDDI_FTP_UUID = "uuid:5FCF5CD0-629A-4C50-8B16-F94E9CF2A674";
    public final static String UDDI_TELEPHONE_NAME = "uddi-org:telephone";
    public final static String UDDI_TELEPHONE_UUID = "uuid:38E12427-5536-4260-A6F9-B5B530E63A07";
    public final static String UDDI_HTTP_NAME = "uddi-org:http";
    public final static String UDDI_HTTP_UUID = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";
    public final static String UDDI_HOMEPAGE_NAME = "uddi-org:homepage";
    public final static String UDDI_HOMEPAGE_UUID = "uuid:4CEC1CEF-1F68-4B23-8CB7-8BAA763AEB89";
    
    // ===========================================================
    // Operator Errors
    // ===========================================================
    
    public final static int E_other = 1;
    /**
     * Every _TEXT here starts with a lower-case letter, so a message that puts one first must
     * capitalize it.
     */
    public final static String E_other_TEXT = "wraps another exception.";
    /**
     * Judged by their texts, the 30000 codes concern assertions, completion status, message size
     * and custody transfer, with E_assertionNotFound the lowest.
     */
    public final static int E_assertionNotFound = 30000;
    public final static String E_assertionNotFound_TEXT = "signifies that a particular publisher assertion (consisting of two businessKey values, and a keyed reference with three components) cannot be identified in a save or delete operation.";
    /**
     * Judged by their texts, the 10000 codes concern authentication, keys, names, versions,
     * options and server state.
     */
    public final static int E_authTokenExpired = 10110;
    public final static String E_authTokenExpired_TEXT = "signifies that the authentication token information has timed out.";
    public final static int E_authTokenRequired = 10120;
    public final static String E_authTokenRequired_TEXT = "signifies that an invalid authentication token was passed to an API call that requires authentication.";
    public final static int E_accountLimitExceeded = 10160;
    public final static String E_accountLimitExceeded_TEXT = "signifies that a save request exceeded the quantity limits for a given structure type.";
    public final static int E_busy = 10400;
    public final static String E_busy_TEXT = "signifies that the request cannot be processed at the current time.";
    /**
     * The 20000 codes concern categories, values and projections; the lowest is E_invalidCategory
     * at 20000, declared further down.
     */
    public final static int E_categorizationNotAllowed = 20100;
    public final static String E_categorizationNotAllowed_TEXT = "restrictions have been placed by the on the types of information that can categorized within a specific taxonomy. The data provided does not conform to the restrictions placed on the category used. Used with categorization only.";
    /**
     * E_fatalError at 10500 is the highest code in the 10000 range here.
     */
    public final static int E_fatalError = 10500;
    public final static String E_fatalError_TEXT = "signifies that a serious technical error has occurred while processing the request.";
    /**
     * E_invalidKeyPassed is for a key that matches no known key, while E_keyRetired, per its text,
     * is for a key that was once valid but whose data was removed.
     */
    public final static int E_invalidKeyPassed = 10210;
    public final static String E_invalidKeyPassed_TEXT = "signifies that the uuid_key value passed did not match with any known key values. The details on the invalid key will be included in the dispositionReport structure.";
    public final static int E_invalidProjection = 20230;
    public final static String E_invalidProjection_TEXT = "signifies that an attempt was made to save a businessEntity containing a service projection that does not match the businessService being projected. The serviceKey of at least one such businessService will be included in the dispositionReport.";
    public final static int E_invalidCategory = 20000;
    public final static String E_invalidCategory_TEXT = "signifies that the given keyValue did not correspond to a category within the taxonomy identified by the tModelKey. Used with categorization only.";
    public final static int E_invalidCompletionStatus = 30100;
    public final static String E_invalidCompletionStatus_TEXT = "signifies that one of assertion status values passed is unrecognized. The completion status that caused the problem will be clearly indicated in the error text.";
    public final static int E_invalidURLPassed = 10220;
    public final static String E_invalidURLPassed_TEXT = "signifies that an error occurred during processing of a save function involving accessing data from a remote URL. The details of the HTTP Get report will be included in the dispositionReport structure.";
    public final static int E_invalidValue = 20200;
    public final static String E_invalidValue_TEXT = "a value that was passed in a keyValue attribute did not pass validation. This applies to checked categorizations, identifiers and other validated code lists. The error text will clearly indicate the key and value combination that failed validation.";
    public final static int E_keyRetired = 10310;
    public final static String E_keyRetired_TEXT = "signifies that a uuid_key value passed has been removed from the registry. While the key was once valid as an accessor, and is still possibly valid, the publisher has removed the information referenced by the uuid_key passed.";
    public final static int E_languageError = 10060;
    public final static String E_languageError_TEXT = "signifies that an error was detected while processing elements that were annotated with xml:lang qualifiers. Presently, only the description element supports xml:lang qualifiacations.";
    /**
     * 30110 follows E_invalidCompletionStatus at 30100 although the two are unrelated.
     * Check a new code against every value here before using it.
     */
    public final static int E_messageTooLarge = 30110;
    public final static String E_messageTooLarge_TEXT = "signifies that the message is too large. The upper limit will be clearly indicated in the error text.";
    /**
     * Its text matches a name longer than an allowed maximum, such as UDDI_MAX_NAME_LENGTH.
     */
    public final static int E_nameTooLong = 10020;
    public final static String E_nameTooLong_TEXT = "signifies that the partial name value passed exceeds the maximum name length designated by the policy of an implementation or Operator Site.";
    /**
     * E_operatorMismatch and E_userMismatch can both fit one change; the E_userMismatch text says
     * E_operatorMismatch takes precedence in certain cases.
     */
    public final static int E_operatorMismatch = 10130;
    public final static String E_operatorMismatch_TEXT = "signifies that an attempt was made to use the publishing API to change data that is mastered at another Operator Site. This error is only relevant to the public Operator Sites and does not apply to other UDDI compatible registries.";
    /**
     * Custody transfer codes run from 30200 to 30230, with E_transferAborted at 30200 declared
     * after these.
     */
    public final static int E_publisherCancelled = 30220;
    public final static String E_publisherCancelled_TEXT = "the target publisher cancelled the custody transfer operation.";
    public final static int E_requestDenied = 30210;
    public final static String E_requestDenied_TEXT = "a custody transfer request has been refused.";
    /**
     * The five-attempt limit appears only in this text; no constant here holds it, so the text
     * must be edited if that limit changes.
     */
    public final static int E_secretUnknown = 30230;
    public final static String E_secretUnknown_TEXT = "the target publisher was unable to match the shared secret and the five (5) attempt limit was exhausted. The target operator automatically cancelled the transfer operation.";
    /**
     * E_success at 0 is the only code here whose text reports no failure.
     */
    public final static int E_success = 0;
    public final static String E_success_TEXT = "signifies no failure occurred. This return code is used with the dispositionReport for reporting results from requests with no natural response document.";
    public final static int E_tooManyOptions = 10030;
    public final static String E_tooManyOptions_TEXT = "signifies that incompatible arguments were passed.";
    public final static int E_transferAborted = 30200;
    public final static String E_transferAborted_TEXT = "signifies that a custody transfer request will not succeed.";
    public final static int E_unrecognizedVersion = 10040;
    public final static String E_unrecognizedVersion_TEXT = "signifies that the value of the generic attribute passed is unsupported by the Operator Instance being queried.";
    public final static int E_unknownUser = 10150;
    public final static String E_unknownUser_TEXT = "signifies that the user ID and password pair passed in a get_authToken message is not known to the Operator Site or is not valid.";
    public final static int E_unsupported = 10050;
    public final static String E_unsupported_TEXT = "signifies that the implementor does not support a feature or API.";
    public final static int E_userMismatch = 10140;
    public final static String E_userMismatch_TEXT = "signifies that an attempt was made to use the publishing API to change data that is controlled by another party. In certain cases, E_operatorMismatch takes precedence in reporting an error.";
    /**
     * E_valueNotAllowed at 20210 differs from E_invalidValue at 20200: its text says the value may
     * be valid in other contexts.
     */
    public final static int E_valueNotAllowed = 20210;
    public final static String E_valueNotAllowed_TEXT = "signifies that a value did not pass validation because of contextual issues. The value may be valid in some contexts, but not in the context used. The error text may contain information about the contextual problem.";    
}
