/*
 * Keeps one process-wide component factory that wraps a Spring-backed bean factory and hands out
 * application services by bean name. One of the two argument-taking getInstance methods must run
 * first. It builds the instance from a bean resource given as a String or URI, and later calls
 * return that same instance whatever arguments they pass. The no-argument getInstance only returns
 * an existing instance and fails otherwise. Every other method forwards to the wrapped
 * ISpringFactory, and the typed getters fetch a fixed bean name and cast it to the expected
 * interface.
 */
package com.garvirel.commons.beans;

import com.pelnetra.commons.beans.satori.dict.IBDict;
import com.pelnetra.commons.beans.satori.item.IBItem;
import com.pelnetra.commons.beans.satori.mobile.IBMobile;
import com.rs.commons.beans.login.IBLogin;
import com.rs.commons.vio.report.IBReport;
import com.rs.commons.vio.user.IBUser;
import com.garvirel.commons.beans.file.IBFile;
import com.garvirel.commons.beans.mail.IBMail;
import com.garvirel.commons.beans.messenger.IBMessenger;
import com.garvirel.utils.GarvirelException;
import com.garvirel.utils.formatter.FormatterFactory;
import com.garvirel.utils.spring.ISpringFactory;
import com.garvirel.utils.spring.SpringFactoryImpl;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class ComponentFactoryImpl
  implements IComponentFactory
{
  private static Logger log = Logger.getLogger(ComponentFactoryImpl.class);

  protected ISpringFactory factory = null;
  /**
   * Shared by all getInstance calls. It stays null until an argument-taking getInstance succeeds,
   * so a constructor that throws leaves it null and the next call tries again.
   */
  private static IComponentFactory instance = null;

  public static IComponentFactory getInstance(String beanResourceName, String mode)
    throws URISyntaxException, CommonsBeansException, GarvirelException
  {
    if (instance == null) {
      instance = new ComponentFactoryImpl(beanResourceName);
    }
    return instance;
  }

  public static IComponentFactory getInstance(URI beanResourceName, String mode)
    throws CommonsBeansException, GarvirelException
  {
    if (instance == null) {
      instance = new ComponentFactoryImpl(beanResourceName);
    }
    return instance;
  }

  /**
   * Throws CommonsBeansException with the component-manager.instantiation.error key when called
   * before either argument-taking getInstance has set the instance.
   */
  public static IComponentFactory getInstance()
    throws CommonsBeansException
  {
    if (instance == null) {
      throw new CommonsBeansException(
        "ERR_SYSTEM", 
        "ApplicationResources", 
        "component-manager.instantiation.error", null, 
        "Instance had not been already initialized");
    }
    return instance;
  }

  /**
   * Obtains the wrapped factory from SpringFactoryImpl by resource name, and refuses to build a
   * second object once the static instance is set.
   */
  private ComponentFactoryImpl(String beanResourceName) throws URISyntaxException, CommonsBeansException, GarvirelException
  {
    if (instance == null) {
      this.factory = SpringFactoryImpl.getInstance(beanResourceName);
    }
    else
      throw new CommonsBeansException(
        "ERR_SYSTEM", 
        "ApplicationResources", 
        "component-manager.instantiation.error", null, 
        "Instance has been already initialized");
  }

  private ComponentFactoryImpl()
  {
  }

  private ComponentFactoryImpl(URI beanResourceName) throws CommonsBeansException, GarvirelException {
    if (instance == null)
      this.factory = SpringFactoryImpl.getInstance(beanResourceName);
    else
      throw new CommonsBeansException(
        "ERR_SYSTEM", 
        "ApplicationResources", 
        "component-manager.instantiation.error", null, 
        "Instance has been already initialized");
  }

  public Object getBean(String beanName)
  {
    return this.factory.getBean(beanName);
  }

  public boolean containsBean(String beanName) {
    return this.factory.containsBean(beanName);
  }

  public void initialize()
  {
    this.factory.initialize();
  }

  public void dispose()
  {
    this.factory.dispose();
  }

  public void destroyBean(String beanName, Object bean) {
    this.factory.destroyBean(beanName, bean);
  }

  public void destroy()
  {
    this.factory.destroy();
  }

  /**
   * Each typed getter looks up a fixed bean name and casts the result, so a bean of another type
   * raises ClassCastException rather than CommonsBeansException.
   */
  public IBMail getMail() throws CommonsBeansException
  {
    return (IBMail)this.factory.getBean("mail");
  }

  public IBMessenger getMessenger() throws CommonsBeansException
  {
    return (IBMessenger)this.factory.getBean("messenger");
  }

  public FormatterFactory getFormatter() throws CommonsBeansException
  {
    return (FormatterFactory)this.factory.getBean("formatter");
  }

  public IBFile getFile() throws CommonsBeansException {
    return (IBFile)this.factory.getBean("file");
  }

  public IBUser getUser() throws CommonsBeansException {
    return (IBUser)this.factory.getBean("user");
  }

  public IBReport getReport() throws CommonsBeansException {
    return (IBReport)this.factory.getBean("report");
  }

  public IBLogin getLogin() throws CommonsBeansException {
    return (IBLogin)this.factory.getBean("login");
  }

  /**
   * Reads the same login bean as getLogin but casts it to a different IBLogin interface, so the
   * two getters can both succeed only if that bean implements both.
   */
  public com.pelnetra.commons.beans.satori.login.IBLogin getSatoriLogin() throws CommonsBeansException {
    return (com.pelnetra.commons.beans.satori.login.IBLogin)this.factory.getBean("login");
  }

  public IBItem getItem() throws CommonsBeansException {
    return (IBItem)this.factory.getBean("item");
  }

  public IBDict getDict() throws CommonsBeansException {
    return (IBDict)this.factory.getBean("dict");
  }

  public IBMobile getMobile() throws CommonsBeansException {
    return (IBMobile)this.factory.getBean("mobile");
  }
}
