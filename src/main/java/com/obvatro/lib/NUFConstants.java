package com.obvatro.lib;

/**
 * Holder for shared string constants; the private constructor keeps it from being instantiated.
 */
public class NUFConstants 
{
    public static final String TRUE = "true";
    public static final String ONE = "1";

    
    /**
     * Property names for fields on the NUF Session.
     */
    public static final String PROP_CHECK_LAST_UPDATE_DATE = "PROP_CHECK_LAST_UPDATE_DATE";
    public static final String PROP_ALLOW_SET_AUDIT_FIELDS = "allowSetAuditFields";
    
    /**
     * Model properties file, for any kind of configuration parameters
     * for the model.
     */
    public static final String NUF_MODEL_PROPERTIES_FILE = "nufModel.properties";
    
    /**
     * Error Strings
     */
    public static final String ERROR_NUF001_OBJECT_TO_CHECK_LAST_UPDATE_DATE = 
        "NUF001:Object to check last update date is null!";
    
    /**
     * Takes four %s arguments in this order: object name, id, last update date, load time.
     */
    public static final String ERROR_NUF002_STALE_ERROR = 
        "NUF002:Stale Object \"%s\" detected with id \"%s\": Last Update Date:\"%s\". Load Time:\"%s\"";
    
    /**
     * Constructor
     * Avoid instantiating this class.
     */
    private NUFConstants() 
    {
        
    }
}
