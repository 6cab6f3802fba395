/*
 * The operations each DAO offers over one table, passing rows as TypedValueMap objects; the write
 * methods return a boolean for success.
 */
package com.allarel.dao;

import com.allarel.store.TypedValueMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface Dao {
	boolean insert(TypedValueMap vm);
	boolean update(TypedValueMap vm);
	boolean delete(Serializable id);
	ArrayList findPage(int pageNo);
	ArrayList findAll();
	boolean deleteAll(Serializable ids[]);
	TypedValueMap findById(Serializable id);
	
	List listAll();

}
