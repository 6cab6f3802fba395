package beaninfo;

import java.beans.BeanDescriptor;

/**
 * 具有一个显示名称的BeanDescriptor。
 * 
 * @see java.beans.BeanDescriptor
 */
final class NamedBeanDescriptor extends BeanDescriptor {
	private String displayName;

	/**
	 * 根据ObjectBeanInfo构造句柄
	 * 
	 * @param info ObjectBeanInfo句柄
	 */
	public NamedBeanDescriptor(ObjectBeanInfo info) {
		// The display name starts null and is not taken from the bean class.
		super(info.getBeanClass());
	}

	/**
	 * 获取显示名称
	 * 
	 * @return String
	 */
	@Override
	public String getDisplayName() {
		// This returns only the value stored in this class, so it stays null until setDisplayName
		// is called.
		return displayName;
	}

	/**
	 * 设置显示名称
	 * 
	 * @param displayName 显示名称
	 */
	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
