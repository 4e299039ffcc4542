/*
 * Keeps an ordered list of save handlers for each model-object class name and fills it from two
 * sources. The first is property entries ending in .savehandlers, read once when the singleton is
 * created. The second is annotations on each model class, read the first time that class's
 * handlers are requested. Registration and lookup are synchronized on the single instance, and
 * handlers are created by reflection through no-argument constructors. A lookup returns null
 * rather than an empty list when a class has no handlers.
 */
package com.obvatro.lib;

import com.obvatro.lib.Model.IModelObjectSaveHandler;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.ModelSaveHandler;
import com.obvatro.lib.Model.annotations.ModelSaveHandlers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class ModelObjectSaveHandlerRegistry
{
    private final static Logger logger =
        Logger.getLogger(ModelObjectSaveHandlerRegistry.class.getName());
    
    private ModelObjectSaveHandlerRegistry() {
    }      
    
    /**
     * Records which class names have had their annotations read, so repeated lookups skip the
     * scan.
     */
    private final Map<String, Boolean> checkedModelObjects = Collections.synchronizedMap(new WeakHashMap<String, Boolean>());
    
    /**
     * Created lazily by getInstance and kept from then on.
     */
    private static ModelObjectSaveHandlerRegistry instance;
    
    /**
     * Keyed by exact class name, so handlers registered for a superclass are not returned for its
     * subclasses; stays null until the first registration.
     */
    private HashMap<String,ArrayList<IModelObjectSaveHandler>> saveHandlers;

    private static final String SAVE_HANDLERS_SUFFIX = ".savehandlers";
    
    // singleton - only 1 handler loads ALL handlers so they're only loaded when something is actually saved
    public static synchronized ModelObjectSaveHandlerRegistry getInstance()
    {
        // Properties are loaded inside the synchronized method, so callers that race on first use
        // wait and get the fully loaded instance.
        if ( instance == null )
        {
            // will be held for life
            instance = new ModelObjectSaveHandlerRegistry();
            // now lets load handlers from properties file.
            instance.loadModelSaveHandlersFromPropertiesFile();
        }
        
        return instance;
    }
    
    /**
     * Appends without a duplicate check, so list order is registration order and registering the
     * same handler twice lists it twice.
     */
    public synchronized void registerSaveHandler( Class<? extends ModelObject> moClass, IModelObjectSaveHandler saveHandler )
    {
        ensureSaveHandlers(moClass);
        saveHandlers.get( moClass.getName() ).add(saveHandler);
    }

    /**
     * Inserts at index 0, ahead of every handler already listed, including those from properties
     * or annotations.
     */
    public synchronized void registerSaveHandlerAtBeginning(Class<? extends ModelObject> moClass,IModelObjectSaveHandler saveHandler) {
        ensureSaveHandlers(moClass);
        saveHandlers.get(moClass.getName()).add(0,saveHandler);
    }

    private void ensureSaveHandlers(Class<? extends ModelObject> moClass) {
        if ( saveHandlers == null )
            saveHandlers = new HashMap<String, ArrayList<IModelObjectSaveHandler>>();
        
        if ( saveHandlers.containsKey( moClass.getName() ) == false )
            saveHandlers.put( moClass.getName(), new ArrayList<IModelObjectSaveHandler>() );
    }

    /**
     * The annotation scan runs before the lookup, so the first call for a class can add handlers;
     * reflection errors from the scan reach the caller, and the class is marked as checked only
     * after a scan that did not throw.
     */
    public synchronized ArrayList<IModelObjectSaveHandler> getModelObjectSaveHandlers( Class<? extends ModelObject> moClass )
        throws Exception
    {
        Level logLevel = Level.FINEST;
        
        if (checkedModelObjects.containsKey(moClass.getName()) )
        {
            if (logger.isLoggable(logLevel))
                logger.log(logLevel,"Already checked ModelObjectSaveHandlers for:{0}", moClass.getName() );
        }
        else
        {
            // then we may not have saveHandlers for this Model Object
            // lets check its annotations
            if (logger.isLoggable(logLevel))
                logger.log(logLevel,"Checking ModelObjectSaveHandlers for:{0}", moClass.getName() );
            loadModelSaveHandlersFromAnnotations(moClass);
            
            checkedModelObjects.put(moClass.getName(), Boolean.TRUE);
        }
    
        // Missing and empty lists both give null; otherwise the live internal list is returned.
        if (saveHandlers == null)
            return null;
    
        String classname = moClass.getName();
        if (saveHandlers.containsKey( classname ) == false )
        {
            return null;
        }
        
        if ( saveHandlers.get( classname).isEmpty() )
            return null;
        
        return  saveHandlers.get( classname );
    }
    /**
     * A class may carry a single ModelSaveHandler, a ModelSaveHandlers container, or both; each
     * named class is loaded with Class.forName, instantiated, and appended after any handlers from
     * properties.
     */
    private void loadModelSaveHandlersFromAnnotations(Class<? extends ModelObject> cls) throws Exception {
        if ( cls.isAnnotationPresent( ModelSaveHandler.class ) ) {
            ensureSaveHandlers(cls);

            Class<? extends IModelObjectSaveHandler> handlerClass = (Class<? extends IModelObjectSaveHandler>) Class.forName(cls.getAnnotation(ModelSaveHandler.class).saveHandlerClassName());

            registerSaveHandler(cls,handlerClass.newInstance());
        }
        if ( cls.isAnnotationPresent(ModelSaveHandlers.class) ) {
            ModelSaveHandler[] handlers = cls.getAnnotation(ModelSaveHandlers.class).handlers();

            Class<? extends IModelObjectSaveHandler> handlerClass;
            for (ModelSaveHandler handler : handlers) {
                handlerClass = (Class<? extends IModelObjectSaveHandler>) Class.forName(handler.saveHandlerClassName());
                registerSaveHandler(cls,handlerClass.newInstance());
            }
        }
    }
    
    private void loadModelSaveHandlersFromPropertiesFile()
    {
        Properties props =  ApplicationService.getNufProperties();
        
        for( String key : props.stringPropertyNames() )
            {
                // entries for ModelObjecgtSaveHandlers will look like this:
                // <model object class name>.savehandlers=<comma separated save handler class names>
                
                if ( key.endsWith( SAVE_HANDLERS_SUFFIX ) && StringUtils.isNotBlank( props.getProperty( key ) ) )
                    {
                    // The class name is everything before the first occurrence of the suffix; for
                    // example, com.x.Order.savehandlers gives com.x.Order.
                    String className = key.substring( 0, key.indexOf(SAVE_HANDLERS_SUFFIX));

                logger.log(Level.FINE, "Found entry for :{0}", className );

                    Class<? extends ModelObject> modelObjectClass = null;
                    try
                        {
                        // An unknown model class is logged at INFO and its entry skipped; errors
                        // other than ClassNotFoundException are not caught here.
                        modelObjectClass = (Class<? extends ModelObject>) Class.forName( className );
                    }
                    catch ( ClassNotFoundException x )
                    {
                        logger.log(Level.INFO, MessageFormat.format( "WARNING: error instantiating class in entry in properties file. Class will be ignored:{0}", className ));
                    }
                    if ( modelObjectClass != null )
                        {
                        
                        // StringUtils.split drops empty tokens, so "a,,b" yields two names, each
                        // trimmed before loading; a handler that fails to load or instantiate is
                        // logged and skipped without affecting the rest.
                        String[] handlers = StringUtils.split( props.getProperty( key ), ',' );
                        for ( String handler : handlers )
                        {
                            try
                            {
                                Class<? extends IModelObjectSaveHandler> handlerClass = (Class<? extends IModelObjectSaveHandler >) Class.forName(handler.trim());
                                registerSaveHandler( modelObjectClass, handlerClass.newInstance() );
                            }
                            catch ( Exception e )
                            {
                                // ignore problem handlers
                                logger.log(Level.INFO, MessageFormat.format( "Error instantiating IModelObjectSaveHandler class in entry in properties file :{0}", handler), e);
                            }
                        }
                    }
                }
            }
    }
}
