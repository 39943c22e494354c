package vn.galnodex.istudiocafe.group

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps ArrayList<ItemGroup> as a runtime Type so Gson builds ItemGroup elements.
 */
internal class HandleDataGsonType : TypeToken<ArrayList<ItemGroup>>()
