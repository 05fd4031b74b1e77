// Stand-in for the chat service's SDK (not served by any registry): the list type of a user's tags.
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
