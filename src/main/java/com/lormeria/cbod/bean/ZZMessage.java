/*
 * Keeps the given context in the inherited teller field and returns a new ForwardResult for any
 * function code.
 */
package com.lormeria.cbod.bean;

public class ZZMessage extends BaseService {
  @Override
  public ForwardResult doService(UserContext txContext ,String function_code) throws Exception {
    this.teller=txContext;
    if (function_code.equals("setmsg")) {
    }
    return new ForwardResult();
  }
}
