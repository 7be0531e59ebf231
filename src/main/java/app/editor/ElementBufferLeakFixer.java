package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.text.DefaultStyledDocument;

public final class ElementBufferLeakFixer {
   final static Log LOG = LogFactory.getLog(ElementBufferLeakFixer.class);
   private ElementBufferLeakFixer() {
   }

   /**
    * The ElementBuffer implementation uses a Vector whose
    * capacity will only increase, so the vector is replaced
    * to release the memory it holds.
    */
   private static final Maybe<Field> changesField;

   static {
      // Looked up once at class load. The private field may be absent, which leaves this Maybe
      // empty.
      changesField = ClassLoaders.findField(DefaultStyledDocument.ElementBuffer.class, "changes");
   }

   /**
    * Returns a Consumer which when given an instances of the ElementBuffer class will clear its changes field.
    */
   public static ValueConsumer<Object> createChangesClearer() {
      // Without the field a no-op consumer is returned, so callers can always invoke the result.
      return changesField.mapOr(new Mapper<Field, ValueConsumer<Object>>() {
         @Override
         public ValueConsumer<Object> apply(Field field) {
            return new ChangesFieldClearer(field);
         }
      }, CallbackExecutors.<Object>noOpConsumer());
   }


}
