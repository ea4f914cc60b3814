/*
 * Gson type token that captures ArrayList<ItemScanDao> for deserializing generic lists.
 */
package brivitia.countcompare.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import brivitia.countcompare.dao.ItemScanDao

internal class CountCompareScanItemScanListType : TypeToken<ArrayList<ItemScanDao>>()
