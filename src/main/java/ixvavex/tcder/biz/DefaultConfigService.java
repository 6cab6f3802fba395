package ixvavex.tcder.biz;

import java.util.Map;

/**
 * 初始化参数配置相关服务接口
 */
public interface DefaultConfigService {

    /**
     * 初始化参数配置界面数据
     * 
     * @return Map
     */
    public abstract Map initDefaultConfig(Map paramMap);

}
