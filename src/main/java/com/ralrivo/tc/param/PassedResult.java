/*
 * Result with level 0; code and message keep the ResultBase defaults.
 */
package com.ralrivo.tc.param;

public class PassedResult extends ResultBase{
    public PassedResult(){
        this.level = 0;
    }
}
