package unnamed;

import javax.mail.FetchProfile;

public interface UniqueIdSupport {
	public static class UniqueIdField extends FetchProfile.Item {
		public static final UniqueIdField uid = new UniqueIdField("UID");

		/**
		 * Construct a new field with the specified name
		 * 
		 * @param name
		 *            name of the field
		 */
		public UniqueIdField(String name) {
			super(name);
		}
	};
}
