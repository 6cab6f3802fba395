/*
 * Hands out one TxContext per user id from a single shared registry: getContext creates a context
 * on the first request for an id and returns that same context afterwards, under the registry's
 * lock.
 */
package com.norvono.dictinstance;

import java.util.Hashtable;

public class ContextRegistry
{
    private static ContextRegistry instance = null;
    
    private Hashtable contexts = null;
    
    private ContextRegistry()
    {
        contexts = new Hashtable();
    }
    
    public static ContextRegistry getInstance()
    {
        if(instance == null)
        {
            instance = new ContextRegistry ();
        }
        return instance;
    }
    
    /**
     * A null userId makes the Hashtable throw NullPointerException.
     */
    public synchronized TxContext getContext(String userId)
    {
        if(contexts.containsKey(userId) == false)
        {
            TxContext ctx = new TxContext();
            contexts.put(userId,ctx);
        }
        return (TxContext)contexts.get(userId);
    }
}
