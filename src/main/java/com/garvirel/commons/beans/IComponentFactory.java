/*
 * Contract for a container of named beans. Its six lookup and lifecycle methods mirror
 * ISpringFactory one for one. Each remaining getter hands out one typed bean and may throw
 * CommonsBeansException. Callers reach beans that have no getter through getBean and containsBean.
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
import com.garvirel.utils.formatter.FormatterFactory;

public interface IComponentFactory
{
  public Object getBean(String beanName);

  public boolean containsBean(String beanName);

  public void initialize();

  public void dispose();

  public void destroyBean(String beanName, Object bean);

  public void destroy();

  public IBMail getMail() throws CommonsBeansException;

  public IBMessenger getMessenger() throws CommonsBeansException;

  public FormatterFactory getFormatter() throws CommonsBeansException;

  public IBFile getFile() throws CommonsBeansException;

  public IBUser getUser() throws CommonsBeansException;

  public IBReport getReport() throws CommonsBeansException;

  public IBLogin getLogin() throws CommonsBeansException;

  /**
   * Fully qualified because the simple name IBLogin is already imported from
   * com.rs.commons.beans.login; this getter returns the satori login contract instead.
   */
  public com.pelnetra.commons.beans.satori.login.IBLogin getSatoriLogin() throws CommonsBeansException;

  public IBItem getItem() throws CommonsBeansException;

  public IBDict getDict() throws CommonsBeansException;

  public IBMobile getMobile() throws CommonsBeansException;
}
