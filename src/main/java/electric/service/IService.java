package electric.service;

import electric.proxy.IReference;
import electric.util.IContextHolder;
import electric.wsdl.WSDL;

/**
   The IService interface is used to represent a service by which an application
   may get requests from other entities.
 */
public interface IService extends IContextHolder {

    
  /** 
    Returns a IReference representing the entry point to this service. All invocations
    on this service should be made through the reference returned from this method.
    
    @return a IReference representing the endpoint to this service                      
    @see electric.proxy.IReference
    */
  public IReference getReference();

    
  /** 
    Returns the WSDL document that describes this services. This method can be used
    to programmatically modify the
    WSDL document that describes this service prior to publishing it to a registry or 
    widely distributing. 
    
    @return a WSDL object that describes this service 
    */
  public WSDL getWSDL();

}
