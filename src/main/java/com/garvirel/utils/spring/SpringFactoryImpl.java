/*
 * Builds a Spring XML application context from a classpath name or a URI and exposes it through
 * ISpringFactory. Load failures become a GarvirelException with the ERR_SYSTEM type and the
 * ApplicationResources bundle. Each instance wraps one context and forwards every interface call
 * to it.
 */
package com.garvirel.utils.spring;

import com.garvirel.utils.GarvirelException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.springframework.beans.BeansException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.UrlResource;

/**
 * Spring XML application context behind ISpringFactory.
 */
public class SpringFactoryImpl implements ISpringFactory {

	private GenericXmlApplicationContext context;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private SpringFactoryImpl(GenericXmlApplicationContext context) {
		this.context = context;
	}

	/**
	 * Loads the bean configuration from a classpath resource.
	 */
	public static ISpringFactory getInstance(String beanResourceName) throws URISyntaxException, GarvirelException {
		URL resource = SpringFactoryImpl.class.getClassLoader().getResource(beanResourceName);
		// A missing resource is reported with the name as the single message parameter; toURI can
		// still throw URISyntaxException, which propagates unwrapped.
		if (resource == null) {
			throw new GarvirelException("ERR_SYSTEM", "ApplicationResources", "spring-factory.resource.not-found",
					new Object[] { beanResourceName }, "No bean configuration " + beanResourceName);
		}
		return getInstance(resource.toURI());
	}

	public static ISpringFactory getInstance(URI beanResourceName) throws GarvirelException {
		try {
			// This Spring constructor loads the definitions and refreshes the context, so beans
			// are ready for getBean before initialize is called.
			return new SpringFactoryImpl(new GenericXmlApplicationContext(new UrlResource(beanResourceName)));
		} catch (MalformedURLException | BeansException e) {
			// Only the caught exception's message is carried over; the URI becomes the message
			// parameter.
			throw new GarvirelException("ERR_SYSTEM", "ApplicationResources", "spring-factory.instantiation.error",
					new Object[] { beanResourceName }, e.getMessage());
		}
	}

	public Object getBean(String beanName) {
		return context.getBean(beanName);
	}

	public boolean containsBean(String beanName) {
		return context.containsBean(beanName);
	}

	public void initialize() {
		context.start();
	}

	public void dispose() {
		context.stop();
	}

	public void destroyBean(String beanName, Object bean) {
		context.getBeanFactory().destroyBean(beanName, bean);
	}

	public void destroy() {
		context.close();
	}
}
