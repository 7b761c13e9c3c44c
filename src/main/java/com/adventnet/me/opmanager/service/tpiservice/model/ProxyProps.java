package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * The proxy settings that the host may hand over with the factory model.
 */
public class ProxyProps {

}
