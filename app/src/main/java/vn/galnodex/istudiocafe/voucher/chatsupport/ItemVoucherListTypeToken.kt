/*
 * Keeps the generic ArrayList<ItemVoucher> type at runtime so Gson can parse voucher arrays.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.istudiocafe.voucher.ItemVoucher

class ItemVoucherListTypeToken : TypeToken<ArrayList<ItemVoucher>>()
