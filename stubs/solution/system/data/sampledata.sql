-- Sample data of the host's database (H2), run once at start against jndi.SampleData.
DROP TABLE IF EXISTS SALES;
CREATE TABLE SALES (
  ID INT PRIMARY KEY,
  REGION VARCHAR(20) NOT NULL,
  PRODUCT VARCHAR(40) NOT NULL,
  AMOUNT DECIMAL(10, 2) NOT NULL
);
INSERT INTO SALES (ID, REGION, PRODUCT, AMOUNT) VALUES
  (1, 'East', 'Widgets', 1200.50),
  (2, 'East', 'Gadgets', 830.00),
  (3, 'West', 'Widgets', 990.25),
  (4, 'West', 'Gizmos', 410.00),
  (5, 'North', 'Gadgets', 645.75),
  (6, 'South', 'Gizmos', 300.00);
