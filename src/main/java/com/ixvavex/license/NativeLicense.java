/*
 * Wraps a JniServer so that license validity, licensed count and license type come from native
 * code, with an option to first load the native library from a given path.
 */
package com.ixvavex.license;

import com.ixvavex.jni.JniServer;

/**
 * Native层的License对象
 *
 */
public class NativeLicense {
    JniServer server = new JniServer();
    
    /**
     * System.load needs an absolute library path; the JniServer field has already been created by
     * the time this body runs.
     */
    public NativeLicense(String libPath){
        System.load(libPath);
    }
    
    public NativeLicense() {
    }
    
    /**
     * 授权是否有效
     */
    public int checkValid(){
    	return server.isValid();
    }
    
    /**
     * Native层取得的授权数量
     */
    public int getLicenseCount(){
    	return server.getLicCount();
    }
    
    /**
     * Native层取得的类型
     */
    public String getLicenseType(){
    	return server.getType();
    }
}
