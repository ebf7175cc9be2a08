/*
 * Contract for user listings, password changes, languages and dictionary items, each call throwing
 * BDictException. The two getUsers overloads differ in result: a list without arguments, a single
 * BDictInfo for one user type.
 */
package com.pelnetra.commons.beans.satori.dict;

import java.util.List;

public interface IBDict {

	public List<BDictInfo> getUsers() throws BDictException;

	public BDictInfo getUsers(long userType) throws BDictException;

	public void changePassword(String login, String password, long userId) throws BDictException;

	public void addLang(String langName, String code) throws BDictException;

	public void editLang(long id, String langName, String code) throws BDictException;

	public void addDictItem(long id, String name, String dictItem) throws BDictException;

	public void deleteDictItem(long id, String dictItem) throws BDictException;

	public void editDictItem(long id, String name, String dictItem) throws BDictException;

	public BDictInfo getLangDict(long id) throws BDictException;

	public void deleteLang(long id) throws BDictException;
}
