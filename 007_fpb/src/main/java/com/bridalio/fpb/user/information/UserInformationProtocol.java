/*
 * Builds and holds the protobuf file descriptor for the user-information protocol, along with the
 * wiring for UserInfoRequest, UserInfoResponse and one file-scoped extension on message options.
 * The static initializer passes the serialized descriptor data and three dependency descriptors to
 * the protobuf runtime. The runtime parses them and calls back the assigner. That callback fills
 * the package-private static descriptor and accessor-table fields and binds the extension.
 */
package com.bridalio.fpb.user.information;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class UserInformationProtocol {
	private UserInformationProtocol() {}
	
	/**
	 * Class initialization runs before this method, so messageNumber is already bound to its
	 * descriptor when it is added.
	 */
	public static void registerAllExtensions(
			final ExtensionRegistry registry) {
		registry.add(messageNumber);
	}
	
	public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50008;
	
	/**
	 * Created with a null descriptor. internalInit in the assigner attaches the real one, so the
	 * extension is usable only once class initialization completes.
	 */
	public static final GeneratedMessage.GeneratedExtension<
	  com.google.protobuf.DescriptorProtos.MessageOptions,
	  com.bridalio.fpb.user.information.MessageId> messageNumber =
	  		GeneratedMessage.newFileScopedGeneratedExtension(
		      	             com.bridalio.fpb.user.information.MessageId.class,
		  	             null);
	
	
	/**
	 * Each message type has a descriptor and a reflection accessor table, and all of these stay
	 * null until the assigner runs.
	 */
	static com.google.protobuf.Descriptors.Descriptor
	internal_static_fpb_user_information_UserInfoRequest_descriptor;
	static
	com.google.protobuf.GeneratedMessage.FieldAccessorTable
	internal_static_fpb_user_information_UserInfoRequest_fieldAccessorTable;
	static
	com.google.protobuf.Descriptors.Descriptor
	internal_static_fpb_user_information_UserInfoResponse_descriptor;
	static
	com.google.protobuf.GeneratedMessage.FieldAccessorTable
	internal_static_fpb_user_information_UserInfoResponse_fieldAccessorTable;
	
	public static Descriptors.FileDescriptor 	getDescriptor() {
			return descriptor;
	}
	/**
	 * Set only through the assigner callback, so it is null while the runtime is still building
	 * the file.
	 */
	private static Descriptors.FileDescriptor descriptor;
	static {
		// The runtime parses these concatenated pieces as one serialized descriptor, so they must
		// stay byte for byte.
		String[] descriptorData = {
				"\n\037user_information_protocol.proto\022\024fpb.u"
						+ "ser.information\032 google/protobuf/descri"
						+ "ptor.proto\032\fshared.proto\032\021fpb_options.pr"
						+ "oto\"+\n\017UserInfoRequest\022\022\n\nsession_id\030\001 "
						+ "\002(\004:\004\300\265\030\001\"\211\001\n\020UserInfoResponse\022\022\n\nsessi"
						+ "on_id\030\001 \002(\004\022\021\n\tname_full\030\002 \001(\t\022\014\n\004name\030" + "\003 " + "\001(\t\022"
						+ "\022\n\nlogin_name\030\004 \001(\t\022&\n\006credit\030\005 \001(\0132\026.f" + "pb."
						+ "shared.CreditInfo:\004\300\265\030\002*:\n\tMessageId\022\025\n\021" +
						"USER_INFO_REQUEST\020\001\022\026\n\022USER_INFO_RESPON"
						+ "SE\020\002:Z\n" + "\016"
						+ "message_number\022\037.google.protobuf.MessageOp" +
						"tions\030\330\206\003 \001(\0162\037.fpb.user.information.Mess"
						+ "ageIdB-\n!com.bridalio.fpb.user.informationP"
						+ "\001\200\246\035\001\210\246\035\001"
		};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
				new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
					
					public ExtensionRegistry assignDescriptors(
							Descriptors.FileDescriptor root) {
						
						// Must come first, because the following lines read message types and
						// extensions through getDescriptor(), which returns this field.
						descriptor = root;
						// Message types are taken by position, so indices 0 and 1 depend on
						// declaration order in the descriptor data.
						internal_static_fpb_user_information_UserInfoRequest_descriptor =
								getDescriptor().getMessageTypes().get(0);
						// The runtime uses the camel-case names to find the generated accessors,
						// such as getSessionId, on the message and builder classes for reflection.
						internal_static_fpb_user_information_UserInfoRequest_fieldAccessorTable =
								new GeneratedMessage.FieldAccessorTable(
				internal_static_fpb_user_information_UserInfoRequest_descriptor,
				              new String[]{"SessionId",},
				              UserInfoRequest.class, UserInfoRequest.Builder.class);
						internal_static_fpb_user_information_UserInfoResponse_descriptor =
								getDescriptor().getMessageTypes().get(1);
						internal_static_fpb_user_information_UserInfoResponse_fieldAccessorTable =
								new GeneratedMessage.FieldAccessorTable(
				internal_static_fpb_user_information_UserInfoResponse_descriptor,
				              new String[] {"SessionId", "NameFull", "Name", "LoginName", "Credit",},
				              UserInfoResponse.class, UserInfoResponse.Builder.class);
						// Binds the extension created with a null descriptor to the file's first
						// declared extension.
						messageNumber.internalInit(descriptor
								.getExtensions().get(0));
						// The returned registry holds this file's extension plus those of the
						// three dependencies, so the runtime can interpret custom options in the
						// descriptor data.
						ExtensionRegistry registry =
								ExtensionRegistry.newInstance();
						registry.add(messageNumber);
						com.google.protobuf.DescriptorProtos.registerAllExtensions(
								registry);
						com.bridalio.fpb.shared.Shared.registerAllExtensions(
								registry);
						fpb.FpbOptions.registerAllExtensions(registry);
						return registry;
					}
				};
		// Parses the data and links it against the dependency descriptors, which must already be
		// built, then invokes the assigner.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
			new Descriptors.FileDescriptor[] {
			com.google.protobuf.DescriptorProtos.getDescriptor(),
			com.bridalio.fpb.shared.Shared.getDescriptor(),
			fpb.FpbOptions.getDescriptor(),
		}, assigner);
	}
}
