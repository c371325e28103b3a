/*
 * Event whose kind, set by either constructor, picks the EventVisitor method that dispatch calls
 * on the recipient. Kinds 1, 2 and 3 each call one method; any other kind calls none.
 */
package unnamed;

public class TypedEvent
  extends DispatchableEvent
{ 
  public static final long serialVersionUID = 5278131310563694307L;
  public int kind;
  
  public TypedEvent(Object s, EventSource mainSource,  int kind)
  {
    super(s);
    this.kind = kind;
  }
    
  @Override
  public void dispatch(Object recipient)
  { 
    if (kind == 1)
      ((EventVisitor) recipient).visitKind1(this);
    else if (kind == 2)
      ((EventVisitor) recipient).visitKind2(this);
    else if (kind == 3)
      ((EventVisitor) recipient).visitKind3(this);
  }

  public TypedEvent(Object s, EventSource mainSource, EventSource otherSource, int kind)
  {
    super(s);
    this.kind = kind;
  }
}
