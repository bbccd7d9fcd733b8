/*
 * Contract for domain objects: encode to a plist, decode from Parse.
 */
package com.velvino.domain;

import com.dd.plist.NSObject;
import com.parse.ParseObject;

public interface BaseDomain {

	public NSObject encode();

	public   void decode(ParseObject object);

}
