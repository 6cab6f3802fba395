/*
 * Runs BeanShell scripts against a TestCaseNode. Each evaluate method binds the node as "tcase" in
 * one shared Interpreter, evaluates the script and then reads the variable "result". evaluate and
 * evaluateWithParams throw unless result is a Boolean, and evaluateWithParams first binds the
 * trimmed argument values. evaluateWithLog catches every failure, logs it and returns false.
 * Because the interpreter lives as long as the evaluator, bindings from earlier calls stay visible
 * to later ones.
 */
package com.ralrivo.tc.testcase;

import bsh.Interpreter;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Evaluates BeanShell expressions. The outcome is read from the variable
 * "result", which must be a boolean value.
 * </p>
 */
public class ExpressionEvaluator extends ClassLoader {
	
	Logger log = Logger.getLogger(ExpressionEvaluator.class);

    /**
     * Created once per evaluator, so variables, including a "result" left by an earlier script,
     * persist into later calls on the same instance.
     */
    private final Interpreter interpreter;

    public ExpressionEvaluator() {
        super();
        interpreter = new Interpreter();
    }
    
	public boolean evaluateWithLog(TestCaseNode tcase,String expression,Map arguments) throws Exception {
		Iterator it=arguments.entrySet().iterator();
		try {
			while(it.hasNext()){
				Map.Entry entry=(Map.Entry)it.next();
				// Each argument name is bound to the string "0"; the map values are not read here.
				interpreter.set((String)entry.getKey(), "0");
			}
			interpreter.set("tcase", tcase);
	        interpreter.eval(expression);
	        Object object=interpreter.get("result");
	        if(object!=null&&object instanceof Boolean){
	        	return true;
	        }else{
	        	return false;
	        }
		} catch (Exception e) {
			// Any failure while binding or evaluating ends here, and the method returns false
			// instead of throwing.
			log.error("校验点表达式错误!"+expression);
			log.error(e.getMessage());
		}
		return false;
	}
	public boolean evaluateWithParams(TestCaseNode tcase,String expression,Map arguments) throws Exception {
		Iterator it=arguments.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry=(Map.Entry)it.next();
			// Values must be Strings: a non-String value throws ClassCastException and a null
			// value throws NullPointerException. For example, {"code": " 200 "} binds code to
			// "200".
			interpreter.set((String)entry.getKey(), ((String)entry.getValue()).trim());
		}
		interpreter.set("tcase", tcase);
        interpreter.eval(expression);
        Object object=interpreter.get("result");
        if(object!=null&&object instanceof Boolean){
        	// Parsing the Boolean's text returns its own value, so Boolean.FALSE yields false.
        	return Boolean.parseBoolean(object.toString());
        }else{
        	throw new Exception("返回值result必须是布尔类型！");
        }
	}
	
    /**
     * Binds no arguments, so the script sees tcase plus whatever earlier calls left in the
     * interpreter.
     */
    public boolean evaluate(TestCaseNode tcase,String expression) throws Exception{
		interpreter.set("tcase", tcase);
        interpreter.eval(expression);
        Object object=interpreter.get("result");
        if(object!=null&&object instanceof Boolean){
        	return Boolean.parseBoolean(object.toString());
        }else{
        	throw new Exception("返回值result必须是布尔类型！");
        }
    }
    
    /**
     * Simple test case
     */
    public static void runDemo(String[] args) {
    	try {			
    		Interpreter interpreter = new Interpreter();
    		
    		// Adds a backslash after each "(" and replaces the character before each ")" with a
    		// double quote before evaluating.
    		char []sc="bar = 中国.equals(\"5\")".toCharArray();
    		StringBuffer sb=new StringBuffer();
    		for (int i=0;i<sc.length;i++) {
				if(sc[i]=='('){
					sb.append(sc[i]).append("\\");
				}else if(sc[i]==')'){
					sb.deleteCharAt(sb.length()-1);
					sb.append("\"").append(sc[i]);
				}else{
					sb.append(sc[i]);
				}
			}
    		
    		interpreter.set("中国", "5");
            interpreter.eval(sb.toString());
            Object object=interpreter.get("bar");
            if(object!=null&&object instanceof Boolean){
            	System.out.println(object);
            }else{
            	throw new Exception("返回值result必须是布尔类型！");
            }
    		
           
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
