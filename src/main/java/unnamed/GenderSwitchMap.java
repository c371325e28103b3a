/*
 * Maps each Gender constant's ordinal to a fixed case number, 1 to 3, for switch statements.
 */
package unnamed;

import com.umeng.analytics.Gender;

public class GenderSwitchMap {
	public static final int[] $SwitchMap$com$umeng$analytics$Gender = new int[Gender.values().length];

	static {
		try {
			$SwitchMap$com$umeng$analytics$Gender[Gender.Male.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$umeng$analytics$Gender[Gender.Female.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$umeng$analytics$Gender[Gender.Unknown.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
