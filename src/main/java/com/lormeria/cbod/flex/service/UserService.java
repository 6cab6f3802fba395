package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * User service interface
 *
 * 用户信息的获取/更新/查找
 */
public interface UserService {

    /** 获取用户信息 */
    JSONObject getUser(JSONObject param);

    /** 更新用户信息 */
    JSONObject updateUser(JSONObject param);

    /** 查找用户 */
    JSONObject findUser(JSONObject param, String name);

    /** 删除用户 */
    JSONObject deleteUser(JSONObject param, String userId);

    /** 获取用户列表 */
    JSONObject listUsers(JSONObject param);

}
