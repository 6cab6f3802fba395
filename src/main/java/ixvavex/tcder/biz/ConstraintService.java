package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

import ixvavex.tcder.bean.image.vo.TCDRestrictionBeanVo;

/**
 * Methods that take no scene argument work on the current scene.
 */
public interface ConstraintService {

    /**
     * 向场景中添加测试约束
     *
     * @param vo TCDRestrictionBeanVo
     * @return List 结果集
     */
	public abstract List addConstraint(TCDRestrictionBeanVo vo);

    /**
     * 删除当前场景中指定序号的测试约束，并返回初始化完成的List集合
     *
     * @param index 要删除RestrictionBean的序号
     * @return List 结果集[Object[], String]
     */
	public abstract List deleteConstraint(int index);
	
    /**
     * 修改约束（参数化场景在发生变化的过程中需要修改约束相关表达式，也就是相应列估算值）
     *
     * @return List 结果集
     */
	public abstract List updateConstraint();

    /**
     * 获取当前场景对象所创建的约束
     *
     * @return Map 结果列表
     */
	public abstract Map getConstraintByCurrentScene();

    /**
     * 修改测试约束逻辑的实现
     *
     * @param index int
     * @param vo    TCDRestrictionBeanVo
     * @return List[String,String[]]
     */
	public abstract List modifyConstraint(int index, TCDRestrictionBeanVo vo);

}
