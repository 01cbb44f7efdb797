package de.torletec.zepbase.service;

/**
 * Common base class for the service singletons; it holds no state and adds no behavior.
 */
public class Service {


    public Service() {
        super();
    }

}
