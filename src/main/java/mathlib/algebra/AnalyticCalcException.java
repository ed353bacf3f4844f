package mathlib.algebra;

/**
 * Общий класс заключения всех возможных ошибок
 * при трансформациях математических выражений
 */
public class  AnalyticCalcException extends Exception {
  /**
   * Конструктор класса
   * @param message - описание ошибки
   */
  public AnalyticCalcException(String message) {
    // Only a message is stored; no cause is chained to this exception.
    super(message);
  }
}
