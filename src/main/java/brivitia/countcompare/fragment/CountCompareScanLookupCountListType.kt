/*
 * Gson type token that captures an ArrayList of lookup Response items for deserializing generic
 * lists.
 */
package brivitia.countcompare.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import brivitia.countcompareapi.dao.LookupTCountCountRefIdDao.Response

internal class CountCompareScanLookupCountListType : TypeToken<ArrayList<Response>>()
