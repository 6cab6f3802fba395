package beaninfo;

import com.ralrivo.tc.lang.LanguageBundle;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 实现一般对象的BeanInfo
 */
public class ObjectBeanInfo extends SimpleBeanInfo {
	private Class beanClass;
	private BeanDescriptor beanDescriptor;
	/**
	 * The list keeps insertion order, so descriptors are returned in the order they were added.
	 */
	private List properties = new ArrayList(0);

	/**
	 * 根据beanClass构造ObjectBeanInfo句柄
	 * 
	 * @param beanClass 类实体
	 */
	public ObjectBeanInfo(Class beanClass) {
		this.beanClass = beanClass;
	}

	/**
	 * 获取施行该BeanInfo的类
	 * 
	 * @return Class
	 */
	public final Class getBeanClass() {
		return beanClass;
	}

	/**
	 * 获取语言包
	 * 
	 * @return 
	 */
	public LanguageBundle getLanguageBundle() {
		// With no bundle returned, subclasses that need localised text must override this.
		return null;
	}

	/**
	 * 返回beanDescriptor 如果没有明确的设置，则使用NamedBeanDescriptor
	 * 
	 * @return 
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		if (beanDescriptor == null) {
			// The descriptor is created lazily once and cached, so later changes to it persist
			// between calls.
			beanDescriptor = new NamedBeanDescriptor(this);
		}
		return beanDescriptor;
	}

	/**
	 * 获取属性列表
	 * 
	 * @return PropertyDescriptor数组
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// A new array is returned on each call; changing it does not change the stored list.
		return (PropertyDescriptor[]) properties.toArray(new PropertyDescriptor[0]);
	}

	/**
	 * 返回属性数目
	 * 
	 * @return int
	 */
	public int getPropertyCount() {
		return properties.size();
	}

	/**
	 * 返回指定位置属性
	 * 
	 * @param index 索引值
	 * @return PropertyDescriptor
	 */
	public PropertyDescriptor getProperty(int index) {
		// An index outside 0..count-1 throws from List.get.
		return (PropertyDescriptor) properties.get(index);
	}

	/**
	 * 添加属性
	 * 
	 * @param prop 属性描述
	 * @return PropertyDescriptor
	 */
	protected PropertyDescriptor addProperty(PropertyDescriptor prop) {
		// Duplicates are not checked, so adding two descriptors with the same name keeps both.
		properties.add(prop);
		return prop;
	}

	/**
	 * 删除属性
	 * 
	 * @param name 删除属性
	 * @return PropertyDescriptor
	 */
	public PropertyDescriptor removeProperty(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Property name can not be null");
		}
		for (Iterator it = properties.iterator(); it.hasNext();) {
			PropertyDescriptor prop = (PropertyDescriptor) it.next();
			// Only the first descriptor with a matching name is removed and returned; null means
			// none matched.
			if (name.equals(prop.getName())) {
				it.remove();
				return prop;
			}
		}
		return null;
	}

	@Override
	public Image getIcon(int iconKind) {
		return null;
	}

	/**
	 * <p>字符串化</p>
	 * @param obj 
	 * @return String
	 */
	public String stringOf(Object obj) {
		// A null obj throws here, and describe and format share this behaviour.
		return obj.toString();
	}

	/**
	 * <p>描述</p>
	 * @param obj 
	 * @return String
	 */
	public String describe(Object obj) {
		return stringOf(obj);
	}

	/**
	 * <p>格式化</p>
	 * @param obj 
	 * @return String
	 */
	public String format(Object obj) {
		return stringOf(obj);
	}
}
