/*
 * Result with level 1; code and message keep the ResultBase defaults.
 */
package com.ralrivo.tc.param;

public class FailedResult extends ResultBase{
    public FailedResult(){
        this.level = 1;
    }
}
