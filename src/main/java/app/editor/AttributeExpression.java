/*
 * Models an attribute argument as either a key/value pair or a lone value, visited through apply.
 * Pairs go to the two-argument mapper and single values to the one-argument one. combine uses this
 * to split a mixed argument list into an attribute set and a list of leftover values.
 */
package app.editor;

import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public abstract class AttributeExpression<K, V> {

  /**
   * Evaluates the given expression over the reference value stored in this expression.
   */
  public abstract <T> T apply(BiMapper<K, V, T> expression, Mapper<K, T> valueExpression);

  public static AttributeExpression<Object, Object> pairOf(final Object a, final Object b) {
    return new AttributeExpression<Object, Object>() {
      @Override
      public final <T> T apply(BiMapper<Object, Object, T> expression, Mapper<Object, T> valueExpression) {
        return expression.apply(a, b);
      }
    };
  }

  public static AttributeExpression<Object, Object> singleOf(final Object a) {
    return new AttributeExpression<Object, Object>() {
      @Override
      public final <T> T apply(BiMapper<Object, Object, T> expression, Mapper<Object, T> valueExpression) {
        return valueExpression.apply(a);
      }
    };
  }

  public static Pair<AttributeSet, List<Object>> combine(List<AttributeExpression<Object, Object>> args) {
    final MutableAttributeSet set = new AttributeSetImpl();
    final List<Object> values = new LinkedList<Object>();
    for (final AttributeExpression<Object, Object> arg : args) {
      // The callbacks' results are ignored; they only fill set and values. Example: [pairOf(k1,
      // v1), singleOf(x), pairOf(k2, v2)] gives a set holding k1 and k2 and the list [x].
      arg.apply(new BiMapper<Object, Object, Unit>() {
        @Override
        public Unit apply(Object k, Object v) {
          set.addAttribute(k, v);
          return Unit.INSTANCE;
        }
      }, new ValueConsumer<Object>() {
        @Override
        public void accept(Object v) {
          values.add(v);
        }
      });
    }

    return Pair.of((AttributeSet) set, values);
  }
}
