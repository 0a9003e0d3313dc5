package com.g.hubbub.interfaces;

/**
 * A bound client of the push service, told the kind (data_type) of each push the service handled.
 */
public interface InterfaceServiceCallbacks {

    /**
     * dataType is the data_type value of the handled push.
     */
    void pushProcessed(String dataType);
}
