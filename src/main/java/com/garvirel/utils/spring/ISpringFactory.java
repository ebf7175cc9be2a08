/*
 * Bean container contract: name lookup, start and stop, and destroying one bean or the whole
 * container.
 */
package com.garvirel.utils.spring;

public interface ISpringFactory {

	public Object getBean(String beanName);

	public boolean containsBean(String beanName);

	public void initialize();

	public void dispose();

	public void destroyBean(String beanName, Object bean);

	public void destroy();
}
