/*
 * Maps UI element classes to one-byte type codes and back, so a tree of widgets can be stored in a
 * stream and rebuilt from it. writeElement picks the code through an instanceof chain, writes it,
 * then lets the widget write its own body. readElement reads the code, builds an empty widget of
 * the matching class with the given style, and lets that widget read its body. The two code tables
 * must agree, and nothing written here marks where a body ends, so each class's read must consume
 * exactly what its write produced. Code -1 stands for null and -2 for an element the writer could
 * not classify.
 */
package app.serial2;

import Platform.ui.GameView;
import Platform.ui.SwitchView;

import app.chat.AnimatedSprite;
import app.chat.CheckBox;
import app.chat.ChatPanel;
import app.chat.ComboBox;
import app.chat.EditField;
import app.chat.ImageProgressBar;
import app.chat.LabelWidget;
import app.chat.Panel;
import app.chat.SlideBar;
import app.chat.SliderWidget;
import app.chat.SwitchingSprite;
import app.io.DataReader;
import app.io.DataWriter;
import app.serial.Diagnostics;
import app.text.style.AppContext;
import app.ui.graph.FrameTimeGraph;
import app.ui.graph.MemoryGraph;
import app.ui.layout.ContentSlot;
import app.ui.layout.Frame;
import app.ui.layout.FrameView;
import app.ui.layout.HorizontalScrollPane;
import app.ui.layout.ScaledLayer;
import app.ui.layout.ScrollPane;
import app.ui.layout.SwitchElement;
import app.ui.layout.TabbedPanel;
import app.ui.layout.TitledPanel;
import app.ui.layout.TriPanel;
import app.ui.layout.VerticalScrollPane;
import app.ui.layout.WrapperPanel;
import app.ui.panel.BarPanel;
import app.ui.panel.ClockPanel;
import app.ui.panel.FlagPanel;
import app.ui.panel.LabelPanel;
import app.ui.panel.SpacerPanel;
import app.ui.panel.TextPanel;

/** Центральная фабрика сериализации UI-элементов.
  Читает/пишет элементы, используя byte-код типа. */

public final class ElementSerializer {

  /** Создаёт UI-элемент по номеру */
  public static Widget readElement(
          DataReader reader,
          AppContext style) {
    // Stays null when the type byte is -1 or when reading that byte throws; otherwise it holds the
    // widget being built, which is returned even if reading its body fails part way.
    Widget p = null;
    try {
      // The byte is signed, so codes -1 and -2 arrive as negative values. Codes without a case,
      // such as 4, 15 and 17, land in default.
      byte type = reader.readByte();
      switch(type) {
        // writeElement never writes code 0. Here it is logged and turned into an error text panel,
        // which is returned at once, so no body is read.
        case  0 -> {
          Diagnostics.logMessage("P_Number.class", "Запрещённое состояние!");
          p = new TextPanel("Error000", style);
          return p;
        }
         // -2 → ошибка, -1 → null, остальные номера = классы
        case  1 -> p = new TextPanel(style);               // текстовый блок
        case  2 -> p = new BarPanel(style);                // панель полоски
        case  3 -> p = new SpacerPanel(style);             // разделитель
        case  5 -> p = new FrameView(style);               // просмотр формы
        case  6 -> p = new CheckBox(style);                // чекбокс
        // Codes 7 and 33 must match the ones writeElement gives AnimatedSprite and
        // SwitchingSprite. The constructor sets only defaults, and the p.read call below fills in
        // the stored state.
        case  7 -> p = new AnimatedSprite(style);          // анимационный спрайт
        case  8 -> p = new ComboBox(style);                // выпадающий список
        case  9 -> p = new LabelWidget(style);             // наклейка
        case 10 -> p = new GameView(style);                // игровой просмотр
        case 11 -> p = new Frame(style);                  // рамка
        case 12 -> p = new ScrollPane(style);              // прокрутка
        case 13 -> p = new WrapperPanel(style);            // обёртка
        case 14 -> p = new FrameTimeGraph(style);          // график кадров
        case 16 -> p = new MemoryGraph(style);              // график памяти
        case 18 -> p = new TriPanel(style);                // триплексная панель
        case 19 -> p = new Panel(style);                   // обычная панель
        case 20 -> p = new FlagPanel(style);               // панель с флагом
        case 21 -> p = new TitledPanel(style);             // заголовок/рамка
        case 22 -> p = new SlideBar(style);                // слайдер-полоса
        case 23 -> p = new ClockPanel(style);
        case 24 -> p = new TabbedPanel(style);
        case 25 -> p = new Platform.ui.FrameView(style);
        case 26 -> p = new SwitchView(style);
        case 27 -> p = new HorizontalScrollPane(style);    // горизонтальная прокрутка
        case 28 -> p = new SwitchElement(style);           // переключатель
        case 29 -> p = new SliderWidget(style);             // полоса ввода
        case 30 -> p = new ContentSlot(style);             // слот
        case 31 -> p = new ChatPanel(style);               // панель чата
        case 32 -> p = new EditField(style);               // поле ввода
        case 33 -> p = new SwitchingSprite(style);         // переключающийся спрайт
        case 34 -> p = new LabelPanel(style);              // подпись
        case 35 -> p = new ScaledLayer(style);
        case 36 -> p = new VerticalScrollPane(style);      // вертикальная прокрутка
        case 37 -> p = new ImageProgressBar(style);        // прогресс-бар
        // writeElement writes -1 for a null widget. p stays null here, so the body read below is
        // skipped.
        case -1 -> p=null;
        // The writer uses -2 when it found no code for a widget's class, and in that case it wrote
        // no body, so returning here leaves the stream at the next element.
        case -2 ->  {Diagnostics.logMessage("P_Number.class", "Ошибка на другой стороне!");
               p = new TextPanel("Error" + "НаДругойСтороне", style);
               return p;}
        // For example, type 15 is logged and yields a text panel showing Error, Тип, the № sign
        // and 15.
        default -> {Diagnostics.logMessage("P_Number.class", "Неопознанный номер принятого класса(" + type + ")");
                    // Unknown codes become a text panel showing the code; no body is read for it.
                    p = new TextPanel("Error" + "Тип" + (char) ('№')+type, style);
                    return p;
                   }  // неизвестный класс
      }
      // The body is read only after the class is chosen; null (-1) and the error panels have none.
      if(p != null) p.read(reader);
    } catch(Exception e) {
      // Any exception, from the type byte or from the body, is logged and not rethrown. The caller
      // gets whatever p holds, and the stream is left wherever the failure stopped.
      Diagnostics.logExceptionWithMessage("P_Number.class", e, "Ошибка ввода.");
    }
    return p;
  }

  /** Пишет элемент в поток */
  public static void writeElement(
          DataWriter writer,
          Widget panel) {
    try {
      // The value stays -2 when no instanceof test matches, so the reader gets an error panel and
      // expects no body.
      int idx=-2;
      // The chain has to test subclasses first because instanceof also matches base classes. A
      // SwitchingSprite must get 33 before the AnimatedSprite test could give it 7, and an
      // AnimatedSprite must be tested before the Frame test could give it 11.
      if(panel==null) idx =-1;
      else
          // подклассы проверяются раньше своих базовых классов
          if(panel instanceof TextPanel) idx = 1;
          else if(panel instanceof BarPanel) idx = 2;
               else if(panel instanceof SpacerPanel) idx = 3;
                   else if(panel instanceof FlagPanel) idx = 20;
                       else if(panel instanceof ClockPanel) idx = 23;
                            else if(panel instanceof LabelPanel) idx = 34;
                                else if(panel instanceof SliderWidget) idx = 29;
                                     else if(panel instanceof CheckBox) idx = 6;
                                          else if(panel instanceof SwitchingSprite) idx = 33;
                                               else if(panel instanceof AnimatedSprite) idx = 7;
                                                    else if(panel instanceof ComboBox) idx = 8;
                                                         else if(panel instanceof LabelWidget) idx = 9;
                                                              else if(panel instanceof GameView) idx = 10;
                                                                   else if(panel instanceof SlideBar) idx = 22;
                                                                        else if(panel instanceof ImageProgressBar) idx = 37;
                                                                             else if(panel instanceof Platform.ui.FrameView) idx = 25;
                                                                                  else if(panel instanceof SwitchView) idx = 26;
                                                                                       else if(panel instanceof ChatPanel) idx = 31;
                                                                                            else if(panel instanceof EditField) idx = 32;
                                                                                                 else if(panel instanceof SwitchElement) idx = 28;
                                                                                                      else if(panel instanceof TabbedPanel) idx = 24;
                                                                                                           else if(panel instanceof TitledPanel) idx = 21;
                                                                                                                else if(panel instanceof WrapperPanel) idx = 13;
                                                                                                                else if(panel instanceof Frame) idx = 11;
                                                                                                                     else if(panel instanceof Panel) idx = 19;
                                                                                                                          else if(panel instanceof ScrollPane) idx = 12;
                                                                                                                                    else if(panel instanceof FrameView) idx = 5;
                                                                                                                                         else if(panel instanceof TriPanel) idx = 18;
                                                                                                                                              else if(panel instanceof HorizontalScrollPane) idx = 27;
                                                                                                                                                   else if(panel instanceof VerticalScrollPane) idx = 36;
                                                                                                                                                        else if(panel instanceof ContentSlot) idx = 30;
                                                                                                                                                             else if(panel instanceof ScaledLayer) idx = 35;
                                                                                                                                                                  else if(panel instanceof FrameTimeGraph) idx = 14;
                                                                                                                                                                  else if(panel instanceof MemoryGraph) idx = 16;

          else {
            // Only a log line is made here; idx stays -2 and is still written.
            Diagnostics.logMessage("P_Number.class", "Неопознанный тип (" + panel.getClass()+")подробнее("+panel+")");}
      // The code goes first so that readElement can choose the class before any body bytes arrive.
      writer.writeByte(idx);
      // A body follows only a positive code. Codes -1 and -2 have none, which matches readElement
      // reading no body for them.
      if (idx > 0) {if(panel != null) panel.write(writer);}
    } catch(Exception e) {
      // Write failures are logged and not thrown, so a failure part way leaves the code and any
      // body bytes already written in the stream.
      Diagnostics.logExceptionWithMessage("P_Number.class", e, "Ошибка вывода.");
    }
  }

  /** Создаёт элемент или заглушку */
  public static Widget readElementOrPlaceholder(
          DataReader reader,
          AppContext style) {
    // Code -1, or a failure while reading the type byte, gives null here. The placeholder panel is
    // then built without the style argument.
    Widget p = readElement(reader, style);
    return p == null ? new TextPanel("NULL") : p;
  }

  /**
   * Returns a fixed tag and no state of the serializer.
   */
  @Override public final String toString() {
    return "CLASS{56}";
  }
}
