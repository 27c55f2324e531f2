package electric.util.codegen;

/**
 * Access flags and opcodes of the Java virtual machine, with their standard values.
 */
public interface IJVMConstants
{
   // access flags
   int ACC_PUBLIC = 0x0001;
   /**
    * ClassReader tests this flag to tell whether local slot 0 holds this.
    */
   int ACC_STATIC = 0x0008;

   // opcodes
   int BIPUSH = 0x10;
   int ILOAD = 0x15;
   int LLOAD = 0x16;
   int FLOAD = 0x17;
   int DLOAD = 0x18;
   int ALOAD = 0x19;
   /**
    * ALOAD_0 has no operand byte; ALOAD and the other loads take a one-byte local index.
    */
   int ALOAD_0 = 0x2a;
   int ASTORE = 0x3a;
   int AASTORE = 0x53;
   int DUP = 0x59;
   int IRETURN = 0xac;
   int LRETURN = 0xad;
   int FRETURN = 0xae;
   int DRETURN = 0xaf;
   int ARETURN = 0xb0;
   int RETURN = 0xb1;
   int GETSTATIC = 0xb2;
   int INVOKESPECIAL = 0xb7;
   int NEW = 0xbb;
   int ANEWARRAY = 0xbd;
   int CHECKCAST = 0xc0;
}
